package com.soldanor.client.android.eventsdk.invite;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.soldanor.client.android.eventsdk.invite.model.AcceptedInvite;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class InviteJsonGenerator
{

    private JsonFactory m_factory;
    
    public InviteJsonGenerator()
        throws IOException
    {
        m_factory = new JsonFactory();
    }
    
    /**
     * Accepts an array of AcceptedInvite objects and returns a string to be sent to the web
     * service
     * 
     * @param invites array of AcceptedInvites to convert for the web service
     * @return JSON POST payload
     * @throws JsonGenerationException
     * @throws IOException
     */
    public String write(AcceptedInvite[] invites)
            throws JsonGenerationException, IOException
    {
        // Example: inviteId "a1" with claimCount 3 gives [{"inviteId":"a1","claimCount":3}]. An
        // empty array gives [].
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        JsonGenerator json = m_factory.createJsonGenerator(out);
        json.writeStartArray();
        for (AcceptedInvite invite : invites)
        {
            json.writeStartObject();
            json.writeStringField("inviteId", invite.getInviteId());
            json.writeNumberField("claimCount", invite.getClaimCount());
            json.writeEndObject();
        }
        json.writeEndArray();
        // Closing flushes the generator into out before the bytes are read.
        json.close();

        return new String(out.toByteArray());
    }
}
