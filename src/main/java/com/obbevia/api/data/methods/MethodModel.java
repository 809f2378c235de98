package com.obbevia.api.data.methods;

/**
 * A method, named by module, class and method name.
 */
public final class MethodModel {

  private final String moduleName;
  private final String className;
  private final String methodName;

  public MethodModel(String moduleName, String className, String methodName) {
    this.moduleName = moduleName;
    this.className = className;
    this.methodName = methodName;
  }

  public String getModuleName() {
    return moduleName;
  }

  public String getClassName() {
    return className;
  }

  public String getMethodName() {
    return methodName;
  }
}
