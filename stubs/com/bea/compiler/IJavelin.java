/* Stand-in for the vendor compiler framework's compiler entry point (not served by any
   registry). */
package com.bea.compiler;

import com.bea.compiler.options.IOptions;

public interface IJavelin {

    IApplication createApplication(String name);

    ILanguage getDefaultLanguageForExtension(String ext);

    void setDefaultLanguageForExtension(String ext, ILanguage language);

    IOptions getFormattingOptions();
}
