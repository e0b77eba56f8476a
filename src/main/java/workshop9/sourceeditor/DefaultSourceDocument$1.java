/*
 * Declares an empty package-private class with no fields, methods or behavior.
 */
package workshop9.sourceeditor;

class DefaultSourceDocument$1 {}
