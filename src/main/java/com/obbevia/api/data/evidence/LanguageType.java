package com.obbevia.api.data.evidence;

/**
 * The primary language of a scanned project.
 */
public enum LanguageType {}
