/*
 * Sorts information needs ascending by their too-much-browsing need value, with Float ordering
 * putting NaN last.
 */
package org.miridor.is.api.data;

import java.util.Comparator;

class MuchBrowsingNeedComparator implements Comparator<InformationNeed>{
	 
 public int compare(InformationNeed i1, InformationNeed i2) {  
  return (new Float(i1.getValueTooMuchBrowsingNeed()).compareTo(new Float(i2.getValueTooMuchBrowsingNeed()))); 
 } 
}
