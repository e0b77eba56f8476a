package sample.contributor.annotations;

/** What the example contributor maps the 8.1 tag common:operation to. */
public @interface Operation {
}
