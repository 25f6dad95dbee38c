/*
 * Jackson deserializer that reads a JSON value and returns its text decrypted through
 * EncryptionHelper.quickDecrypt; it is the counterpart of EncryptedStringSerializer.
 */
package com.ixleria.sqlsafe.service.rest;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import java.io.IOException;

/**
 * Used to decrypt encrypted string.
 */
public class EncryptedStringDeserializer extends JsonDeserializer<String>
{
    @Override
    public String deserialize(JsonParser parser, DeserializationContext context)
            throws JsonProcessingException, IOException {

        final ObjectCodec oc     = parser.getCodec();
        // Reading the value as a tree consumes all of it from the parser, leaving the parser
        // positioned for the next token.
        final JsonNode    node   = oc.readTree( parser );
        // textValue gives null for a node that is not textual, and quickDecrypt returns null or
        // empty input unchanged. Such input therefore yields null, and an empty string stays
        // empty.
        final String      value  = node.textValue();

        try
        {
            return EncryptionHelper.quickDecrypt( value );
        }
        catch (Exception e)
        {
            // The IOException carries a localized label as its message and keeps quickDecrypt's
            // exception as cause, so Jackson reports it as a read failure.
            throw new IOException(
                    ELFunctions.getLabel( "Messages.sql-safe-admin.general-agent-pref.failed-to-decypt-password" ),
                    e );
        }
    }
}
