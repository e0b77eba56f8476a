package upgrade81.tests.annotations;

/** What the test bundle maps the 8.1 tag jws:protocol to. */
public @interface Protocol {
    boolean formPost() default true;
}
