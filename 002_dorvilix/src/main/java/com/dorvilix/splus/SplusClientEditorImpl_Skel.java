/*
 * Dispatches remote calls to a SplusClientEditorImpl, which offers two operations that each take
 * two String arguments. edit returns a String, while page returns nothing. dispatch resolves the
 * operation number from a method hash, or from an index checked against the interface hash. It
 * then reads both Strings in order, releases the input stream, invokes the implementation and
 * writes the reply.
 */
package com.dorvilix.splus;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class SplusClientEditorImpl_Skel implements Skeleton {

    /**
     * Index 0 is edit and index 1 is page; these positions are the numbers used by the switch
     * cases.
     */
    private static final Operation[] operations = { new Operation("java.lang.String edit(java.lang.String, java.lang.String)"), new Operation("void page(java.lang.String, java.lang.String)") };
    /**
     * Number-based calls must carry this interface hash, or dispatch rejects them before reading
     * any argument.
     */
    private static final long interfaceHash = -2653378476905750215L;

    public SplusClientEditorImpl_Skel() {}

    public Operation[] getOperations() {
        return (Operation[]) SplusClientEditorImpl_Skel.operations.clone();
    }

    public void dispatch(Remote remote, RemoteCall call, int i, long l) throws Exception {
        int opnum;

        // A negative operation number means the method is identified by its hash
        if (i < 0) {
            // Only two method hashes are known; any hash that is neither edit's nor page's raises
            // UnmarshalException.
            if (l == 7993781719773272191L) {
                opnum = 0;
            } else {
                if (l != 772811965636610381L) {
                    throw new UnmarshalException("invalid method hash");
                }

                opnum = 1;
            }
        } else {
            if (l != -2653378476905750215L) {
                throw new SkeletonMismatchException("interface hash mismatch");
            }

            opnum = i;
        }

        // Fails with ClassCastException if the Remote object is not this implementation class.
        SplusClientEditorImpl impl = (SplusClientEditorImpl) remote;

        switch (opnum) {
        case 0:
            String s;
            String s1;

            try {
                ObjectInput in = call.getInputStream();

                // The read order must match the caller's write order; swapping these reads would
                // pass the two Strings to edit in reverse.
                s = (String) in.readObject();
                s1 = (String) in.readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }

            // If edit throws, nothing is written, and the exception leaves dispatch.
            String s2 = impl.edit(s, s1);

            try {
                ObjectOutput out = call.getResultStream(true);

                out.writeObject(s2);
                break;
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        case 1:
            String s3;
            String s4;

            try {
                ObjectInput in = call.getInputStream();

                s3 = (String) in.readObject();
                s4 = (String) in.readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }

            // page's arguments are read exactly as in edit, but no value comes back.
            impl.page(s3, s4);

            try {
                // Only the normal-return reply is sent, with no value.
                call.getResultStream(true);
                break;
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        default:
            // Reached by any number other than 0 or 1 that passed the interface hash check.
            throw new UnmarshalException("invalid method number");
        }
    }
}
