/*
 * An empty final class with no fields, methods or behavior.
 */
package cn.selnetix.ads;

public final class EmptyHolder {
}
