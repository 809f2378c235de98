/*
 * Accepts every version without checking anything, through one shared instance; SystemItem entries
 * that have no version requirement delegate their assessment here.
 */
package com.obbevia.util.system;

public class NoRequirementsAssessor implements SystemItemRequirementAssessor {

    private NoRequirementsAssessor() {
    }

    private static NoRequirementsAssessor singletonAssessor = new NoRequirementsAssessor();

    public static NoRequirementsAssessor getInstance() {
        return singletonAssessor;
    }

    @Override
    public void assess(SystemInfoResult result) throws SystemItemRequirementNotMetException {
    }
}
