/*
 * An empty final class with no fields, methods or constructors.
 */
package ai.meltenix.parent;

public final class MozhiApp_ComponentTreeDeps {
}
