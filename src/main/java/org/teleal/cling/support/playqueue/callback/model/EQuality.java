package org.teleal.cling.support.playqueue.callback.model;

/**
 * Stream quality. The ordinal is sent as <Quality>, so the order of the constants matters.
 */
public enum EQuality {
	FLUENCY_DEFINITION, HIGH_DEFINITION, SUPER_DEFINITION, NONDESTRUCT_DEFINITION
}
