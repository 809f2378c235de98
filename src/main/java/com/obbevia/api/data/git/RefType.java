package com.obbevia.api.data.git;

/**
 * What a scanned work tree's ref names.
 */
public enum RefType {
  COMMIT,
  BRANCH,
  TAG
}
