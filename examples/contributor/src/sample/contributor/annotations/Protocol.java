/*
 * Annotation with one boolean element, formPost, which is true unless set.
 */
package sample.contributor.annotations;

/** What the example contributor maps the 8.1 tag jws:protocol to. */
public @interface Protocol {
    boolean formPost() default true;
}
