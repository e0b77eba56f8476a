package sample.contributor;

/** What the example contributor maps the 8.1 import com.bea.control.JwsContext to. */
public interface Context {
}
