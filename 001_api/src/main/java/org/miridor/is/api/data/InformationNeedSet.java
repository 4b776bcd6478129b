/*
 * Holds a label and a list of information needs. The list starts empty and addInformationNeed
 * appends to it, allowing duplicates. getInformationNeeds returns the live list, and after
 * setInformationNeeds later additions go into the list passed there.
 */
package org.miridor.is.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InformationNeedSet implements Serializable {

	private static final long serialVersionUID = -8660646090702947262L;

	private String label;
	
	private List<InformationNeed> informationNeeds= new ArrayList<InformationNeed>();

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public List<InformationNeed> getInformationNeeds() {
		return informationNeeds;
	}
	
	public void addInformationNeed(InformationNeed informationNeed) {
		informationNeeds.add(informationNeed);
	}
	
	public void setInformationNeeds(List<InformationNeed> informationNeeds) {
		this.informationNeeds = informationNeeds;
	}
}
