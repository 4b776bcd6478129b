/*
 * Sorts information needs ascending by their too-many-clicks need, with Float ordering putting NaN
 * last.
 */
package org.miridor.is.api.data;

import java.util.Comparator;

class ManyClicksNeedComparator implements Comparator<InformationNeed>{
	 
 public int compare(InformationNeed i1, InformationNeed i2) {  
  return (new Float(i1.getValueTooManyClicksNeed()).compareTo(new Float(i2.getValueTooManyClicksNeed()))); 
 } 
}
