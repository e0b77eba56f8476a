package upgrade81.tests.annotations;

/** What the test bundle maps the 8.1 tag jws:conversation to. */
public @interface Conversation {
    enum Phase { START, CONTINUE, FINISH }

    Phase value();
}
