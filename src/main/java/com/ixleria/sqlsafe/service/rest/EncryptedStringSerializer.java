/*
 * Jackson serializer that writes a string field in its EncryptionHelper.quickEncrypt form, so the
 * JSON carries Base64 ciphertext instead of the plain text.
 */
package com.ixleria.sqlsafe.service.rest;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import java.io.IOException;

/**
 * Used to encrypt string. Null or empty values are written as JSON null.
 */
public class EncryptedStringSerializer extends JsonSerializer<String> {

    @Override
    public void serialize(String value, JsonGenerator gen,
                          SerializerProvider ser)
            throws IOException, JsonProcessingException
    {
        // Empty strings are written as null here instead of reaching quickEncrypt. An empty value
        // read back through EncryptedStringDeserializer therefore becomes null, not empty.
        if(value != null && value.length() != 0)
        {
            try
            {
                gen.writeString(  EncryptionHelper.quickEncrypt( value ) );
            }
            catch( Exception e )
            {
                // Any encryption failure, including a key that could not be built, surfaces as an
                // IOException with a localized message and the original as cause, which aborts
                // writing the JSON.
                throw new IOException(
                        ELFunctions.getLabel( "Messages.sql-safe-admin.general-agent-pref.failed-to-encypt-password" ),
                        e );
            }
        }
        else {
            gen.writeNull();
        }
    }
}
