/*
 * Turns the configured JSON array into field objects. Each entry is handled on its own. Its type
 * string picks a class through createField, then key, texts, required flag, min length and confirm
 * key are copied in. Entries that fail to parse or name an unknown type are logged and dropped, so
 * the result keeps only the good entries, in array order.
 */
package com.pritelor.screen.createaccount.field;

import com.selbero.azimov.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountFieldFactory
{
    public ArrayList<CreateAccountField> createFields(JSONArray fields)
    {
        ArrayList<CreateAccountField> toReturn = new ArrayList<>();
        JSONObject object;
        CreateAccountField field;
        for (int i = 0; i < fields.length(); i++)
        {
            try
            {
                object = fields.getJSONObject(i);
                // Lowercasing lets "EMAIL" map to email. An unknown name makes valueOf throw
                // IllegalArgumentException, and a missing "type" throws JSONException; both are
                // caught below.
                final CreateAccountField.Type type = CreateAccountField.Type.valueOf(object.getString("type")
                                                                                           .toLowerCase());
                field = createField(type);

                if (field != null)
                {
                    // "key" and "hint_text" must be present: getString throws when either is
                    // missing, and the entry is dropped.
                    field.setKey(object.getString("key"));
                    field.setHintText(object.getString("hint_text"));
                    // The opt* reads fall back when a key is absent: false, an empty string, or 0
                    // for min_length.
                    field.setRequired(object.optBoolean("required"));
                    field.setConfirmHintText(object.optString("confirm_hint_text"));
                    field.setEmptyErrorText(object.optString("empty_error_text"));
                    field.setMinLength(object.optInt("min_length", 0));
                    // optString gives "" for a missing key, so fields built here never have a null
                    // confirm key.
                    field.setConfirmKey(object.optString("confirm_key"));
                    toReturn.add(field);
                }
                else
                {
                    Log.verbose("CreateAccountFieldFactory", "InvalidField:" + object);
                }
            }
            catch (JSONException e)
            {
                Log.debugWithThrowable("CreateAccountFieldFactory", "buildCreateAccountFields: Json", e);
            }
            catch (IllegalArgumentException e)
            {
                Log.debugWithThrowable("CreateAccountFieldFactory", "buildCreateAccountFields: Invalid type", e);
            }
        }

        return toReturn;
    }


    public CreateAccountField createField(CreateAccountField.Type type)
    {
        CreateAccountField toReturn;
        switch (type)
        {
            case email:
            case text:
                // Email and text share one class; the stored type tells them apart.
                toReturn = new StringCreateAccountField(type);
                break;
            case number:
                toReturn = new IntegerCreateAccountField(type);
                break;
            case password:
                toReturn = new PasswordsCreateAccountField(type);
                break;
            case bool:
                toReturn = new BooleanCreateAccountField(type);
                break;
            // None of the five current types reaches this default. A returned null is logged and
            // skipped by createFields, and a null type throws NullPointerException at the switch.
            default:
                toReturn = null;
                break;
        }

        return toReturn;
    }
}
