/*
 * Checks that a PropertyFileProvider created with null instead of a file gives no default value
 * for the --user option.
 */
package com.sap.jpaas.infrastructure.console;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PropertyFileProviderTest {

    @Test
    public void withoutFileNoOptionHasADefault() {
        assertNull(new PropertyFileProvider(null).getDefaultValueFor("--user"));
    }
}
