/*
 * Names two trim strategies, NOOP and NEAREST, as plain constants with no fields or behavior.
 */
package com.obbevia.util.io;

public enum TrimStrategy {

    NOOP,
    NEAREST,
}
