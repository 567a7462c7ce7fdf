/*
 * Contract for sections whose user input is collected as string key/value form data.
 */
package com.selbero.azimov.pojo.sections;

import java.util.Map;

public interface EditableSection {
    Map<? extends String, ? extends String> getFormValues();
}
