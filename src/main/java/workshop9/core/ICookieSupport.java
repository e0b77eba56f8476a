/*
 * Maps token objects to cookies, with add, lookup and removal by token.
 */
package workshop9.core;

public interface ICookieSupport {

    public Object addCookie( Object token, Object cookie );

    public Object getCookie( Object token );

    public Object removeCookie( Object token );

}
