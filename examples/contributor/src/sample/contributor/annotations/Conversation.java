/*
 * Annotation with one required element, a Phase of START, CONTINUE or FINISH.
 */
package sample.contributor.annotations;

/** What the example contributor maps the 8.1 tag jws:conversation to. */
public @interface Conversation {
    enum Phase { START, CONTINUE, FINISH }

    Phase value();
}
