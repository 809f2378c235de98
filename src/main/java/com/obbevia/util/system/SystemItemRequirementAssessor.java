package com.obbevia.util.system;

/**
 * Interface responsible for assessing an item's version and determining if this system item is supported by the ObbeVia scanner.
 */
public interface SystemItemRequirementAssessor {

    /**
     * Returns normally when the version is acceptable and throws with a readable message
     * otherwise. SystemItem.assess calls this only after its null and blank checks.
     */
    void assess(SystemInfoResult result) throws SystemItemRequirementNotMetException;
}
