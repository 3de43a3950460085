/*
 * Checks MessageWrapper's wire format. A set payload is written as tag 1 shl 3 or 2 = 10, that is
 * field 1 with length-delimited wire type 2, holding zero bytes because MessagePayload has no
 * fields. A wrapper without a payload encodes to no bytes.
 */
package com.google.firebase.messaging.payload

import com.google.protobuf.CodedInputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MessageWrapperTest {

    @Test
    fun payloadIsField1AndNoPayloadNoBytes() {
        val input = CodedInputStream.newInstance(
            MessageWrapper.newBuilder().setPayload(MessagePayload()).build().toByteArray()
        )
        assertEquals(1 shl 3 or 2, input.readTag())
        assertEquals(0, input.readBytes().size())
        assertTrue(input.isAtEnd)

        assertArrayEquals(ByteArray(0), MessageWrapper.newBuilder().build().toByteArray())
    }
}
