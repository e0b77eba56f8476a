package upgrade81.tests.annotations;

/** What the test bundle maps the 8.1 tag common:operation to. */
public @interface Operation {
}
