/*
 * Server-side RMI dispatcher for a SplusOutputHandlerImpl with one remote operation, write(String,
 * boolean): dispatch validates the hash, reads both arguments, releases the input stream, calls
 * write, then opens the result stream to acknowledge the void return.
 */
package com.dorvilix.splus;

import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class SplusOutputHandlerImpl_Skel
implements Skeleton
{
    /**
     * Array index is the opnum dispatch switches on, so write is operation 0.
     */
    private static final Operation[] operations = new Operation[] {
        new Operation("void write(java.lang.String, boolean)")
    };
    
    private static final long interfaceHash = 7058256973678487036L;
    
    /* (non-Javadoc)
     * @see java.rmi.server.Skeleton#dispatch(java.rmi.Remote, java.rmi.server.RemoteCall, int, long)
     */
    public void dispatch(Remote remote, RemoteCall call, int opnum, long hash) throws Exception
    {
        // A negative opnum means the method is named by its method hash; only one hash is
        // accepted, and it selects operation 0.
        if (opnum < 0) {
            if (hash != -3674565270224423628L) {
                throw new UnmarshalException("invalid method hash");
            }
            opnum = 0;
        } else {
            if (hash != interfaceHash) {
                throw new SkeletonMismatchException("interface hash mismatch");
            }
        }
        SplusOutputHandlerImpl handler = (SplusOutputHandlerImpl)remote;
        switch (opnum) {
        case 0:
            String text;
            boolean flag;
            try {
                ObjectInput in = call.getInputStream();
                // Read order must match the caller's write order: the String as an object, then
                // the boolean as a primitive.
                text = (String)in.readObject();
                flag = in.readBoolean();
            }
            catch (IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch (ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally {
                // Runs on success and on failure, so the stream is released before write runs or
                // before the error propagates.
                call.releaseInputStream();
            }
            handler.write(text, flag);
            try
            {
                // Passing true marks a normal return; nothing is written since write is void, and
                // exceptions from write leave dispatch before this point.
                call.getResultStream(true);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        default:
            throw new UnmarshalException("invalid method number");
        }
    }
    
    /* (non-Javadoc)
     * @see java.rmi.server.Skeleton#getOperations()
     */
    public Operation[] getOperations()
    {
        try
        {
            return (Operation[])operations.clone();
        }
        catch (Throwable thrwble) {
            throw sneakyThrow(thrwble);
        }
    }
    
    /**
     * Rethrows the given throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T { throw (T)throwable; }
}
