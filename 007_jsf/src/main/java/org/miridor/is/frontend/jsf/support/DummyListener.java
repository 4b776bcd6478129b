/*
 * Prints a line to standard output before and after JSF lifecycle phases, naming each phase.
 */
package org.miridor.is.frontend.jsf.support;

import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

public class DummyListener implements PhaseListener{
	
	private static final long serialVersionUID = 3717672205564596733L;

	@Override
	public PhaseId getPhaseId() {
		// ANY_PHASE makes the lifecycle call both methods around every phase.
		return PhaseId.ANY_PHASE;
	}

	@Override
	public void beforePhase(PhaseEvent event) {
		System.out.println("beforePhase "+event.getPhaseId().toString());
	}

	@Override
	public void afterPhase(PhaseEvent event) {
		System.out.println("afterPhase "+event.getPhaseId().toString());
	}

}
