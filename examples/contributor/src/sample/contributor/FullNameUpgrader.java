/*
 * Supplies the MethodInvocationUpgrader base with a single method rename: calls of full on a.Names
 * become fullName.
 */
package sample.contributor;

import java.util.Collections;
import java.util.List;

import com.bea.workshop.upgrade81.java.MethodInvocationUpgrader;

/**
 * Renames the calls of a.Names.full to a.Names.fullName.
 */
public class FullNameUpgrader extends MethodInvocationUpgrader {

    @Override
    public List<UpgradeMethod> getUpgradeMethods() {
        return Collections.singletonList(new UpgradeMethod("full", "a.Names", "fullName"));
    }
}
