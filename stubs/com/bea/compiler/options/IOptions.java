/* Stand-in for the vendor compiler framework's options (not served by any registry): a set of
   named settings, such as formatting options. */
package com.bea.compiler.options;

public interface IOptions {

    Object getOption(String name);

    void setOption(String name, Object value);
}
