package com.obbevia.api.data.evidence;

/**
 * The kind of client that runs a scan.
 */
public enum BuildType {}
