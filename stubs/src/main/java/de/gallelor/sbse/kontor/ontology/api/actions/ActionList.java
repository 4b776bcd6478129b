/* Stand-in for the kontor ontology API's ActionList (not served by any registry here): written from its callers in 001_api. */
package de.gallelor.sbse.kontor.ontology.api.actions;

import java.util.ArrayList;

/**
 * An ordered list of actions, carried out in list order.
 */
public class ActionList<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;
}
