/*
 * Sorts information needs ascending by their too-much-browsing gap, with Float ordering putting
 * NaN last.
 */
package org.miridor.is.api.data;

import java.util.Comparator;

class MuchBrowsingGapComparator implements Comparator<InformationNeed>{
	 
 public int compare(InformationNeed i1, InformationNeed i2) {  
  return (new Float(i1.getValueTooMuchBrowsingGap()).compareTo(new Float(i2.getValueTooMuchBrowsingGap()))); 
 } 
 
}
