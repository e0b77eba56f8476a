/*
 * Annotation with a single required String element named value.
 */
package sample.contributor.annotations;

/** What the example contributor maps the 8.1 tag common:target-namespace to. */
public @interface TargetNamespace {
    String value();
}
