/*
 * Holds fully qualified annotation type names as strings, so code can match annotations by name
 * without loading the annotation classes. The fields are public static but not final, so any code
 * may reassign them and every later reader sees the new value.
 */
package workshop9.control;

/**
 * Constants that are specific to the control extension.
 */
public class ControlConstants
{
    /**
     * The javax.jws names come from the standard Java web service annotations; the three after
     * them sit in a separate package for callbacks, message buffering and conversations.
     */
    public static String JWS_CLASS_ANNO =
            "javax.jws.WebService";
    public static String JWS_METHOD_ANNO =
            "javax.jws.WebMethod";
    public static String JWS_CALLBACK_INSTANCE_ANNO =
            "weblogic.jws.Callback";
    public static String JWS_MESSAGE_BUFFER_ANNO =
            "weblogic.jws.MessageBuffer";
    public static String JWS_CONVERSATION_ANNO =
            "weblogic.jws.Conversation";

    /**
     * Control and context field annotations, followed by the event-set, client and event-handler
     * annotations used for callbacks.
     */
    public static String CONTROL_ANNO =
            "org.apache.beehive.controls.api.bean.Control";
    public static String CONTEXT_ANNO =
            "org.apache.beehive.controls.api.context.Context";
    public static String CONTROL_MESSAGE_BUFFER_ANNO =
            "com.bea.control.annotations.MessageBuffer";
    public static String CALLBACK_INTERFACE_ANNO =
            "org.apache.beehive.controls.api.events.EventSet";
    public static String CALLBACK_INSTANCE_ANNO =
            "org.apache.beehive.controls.api.events.Client";
    public static String CALLBACK_HANDLER_ANNO =
            "org.apache.beehive.controls.api.events.EventHandler";


    /**
     * Annotations marking a control implementation class, a control interface, a control extension
     * and a property set.
     */
    public static String CONTROL_IMPL_ANNO =
            "org.apache.beehive.controls.api.bean.ControlImplementation";
    public static String CONTROL_INTERFACE_ANNO =
            "org.apache.beehive.controls.api.bean.ControlInterface";
    public static String CONTROL_EXTENSION_ANNO =
            "org.apache.beehive.controls.api.bean.ControlExtension";
    public static String PROPERTY_SET_ANNO =
            "org.apache.beehive.controls.api.properties.PropertySet";

    public static String MEMBER_DISPLAY_ANNO =
            "com.bea.control.ide.MemberDisplay";

    //----------------LegacyAnnotation Specific Annotations--------------------------

    public static String LEGACY_ANNO =
            "com.bea.wlw.annotations.LegacyAnnotation.TagList";
    /**
     * The legacy names use the dotted canonical form of a nested type, which differs from the
     * binary form with a dollar sign that Class.getName returns.
     */
    public static String LEGACY_TAG =
            "com.bea.wlw.annotations.LegacyAnnotation.Tag";
    public static String LEGACY_ATTR =
            "com.bea.wlw.annotations.LegacyAnnotation.Attribute";

    /**
     * Transaction attribute annotation name and the name of its companion type, both in the same
     * package.
     */
    public static String TRANSACTION_ATTRIBUTE_ANNO =
            "com.bea.control.annotations.TransactionAttribute";
    public static String TRANSACTION_ATTRIBUTE_TYPE =
            "com.bea.control.annotations.TransactionAttributeType";
}
