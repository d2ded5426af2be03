/*
 * Dispatches remote calls to a FileViewProxyImpl, following the same RMI skeleton sequence as the
 * other skeletons in this package. It resolves an operation number from 0 to 4, reads the single
 * File argument, releases the input stream, calls the implementation and writes the reply. Each of
 * the five operations takes exactly one File. The positions in the operations table set the
 * numbers used both by number-based callers and by the switch cases.
 */
package com.dorvilix.splus;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class FileViewProxyImpl_Skel implements Skeleton {

    /**
     * Table order is the operation numbering. For example, index 1 is getIcon, which is listed
     * with a void return, so case 1 sends no value back.
     */
    private static final Operation[] operations = { new Operation("java.lang.String getDescription(java.io.File)"), new Operation("void getIcon(java.io.File)"), new Operation("java.lang.String getName(java.io.File)"), new Operation("java.lang.String getTypeDescription(java.io.File)"), new Operation("java.lang.Boolean isTraversable(java.io.File)") };
    /**
     * Hash of the whole interface; a number-based call must carry exactly this value, or dispatch
     * throws SkeletonMismatchException.
     */
    private static final long interfaceHash = -3670646366899914021L;

    public FileViewProxyImpl_Skel() {}

    public Operation[] getOperations() {
        return (Operation[]) FileViewProxyImpl_Skel.operations.clone();
    }

    /**
     * i selects the method by number when it is non-negative; otherwise l is the method's own
     * hash.
     */
    public void dispatch(Remote remote, RemoteCall call, int i, long l) throws Exception {
        int opnum;

        // A negative operation number means the method is identified by its hash
        if (i < 0) {
            // Maps each known method hash to its table index; any hash other than these five
            // raises UnmarshalException before the implementation is used.
            if (l == 8524170324594297703L) {
                opnum = 0;
            } else if (l == -1235273404474005672L) {
                opnum = 1;
            } else if (l == 3367518681394268224L) {
                opnum = 2;
            } else if (l == 4789834675287155342L) {
                opnum = 3;
            } else {
                if (l != 3845381737585650547L) {
                    throw new UnmarshalException("invalid method hash");
                }

                opnum = 4;
            }
        } else {
            if (l != -3670646366899914021L) {
                throw new SkeletonMismatchException("interface hash mismatch");
            }

            opnum = i;
        }

        // Any Remote object that is not a FileViewProxyImpl fails here with ClassCastException.
        FileViewProxyImpl impl = (FileViewProxyImpl) remote;

        switch (opnum) {
        case 0:
            File file;

            try {
                file = (File) call.getInputStream().readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                // Released in finally, so the input side is given back even when the File cannot
                // be read.
                call.releaseInputStream();
            }

            String s = impl.getDescription(file);

            try {
                ObjectOutput out = call.getResultStream(true);

                out.writeObject(s);
                break;
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        case 1:
            File file1;

            try {
                file1 = (File) call.getInputStream().readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }

            // Whatever getIcon produces is not sent; the reply only matches the void signature in
            // the operations table.
            impl.getIcon(file1);

            try {
                // Asking for the result stream alone sends a normal-return reply with no value.
                call.getResultStream(true);
                break;
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        case 2:
            File file2;

            try {
                file2 = (File) call.getInputStream().readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }

            String s1 = impl.getName(file2);

            try {
                ObjectOutput out = call.getResultStream(true);

                out.writeObject(s1);
                break;
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        case 3:
            File file3;

            try {
                file3 = (File) call.getInputStream().readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }

            String s2 = impl.getTypeDescription(file3);

            try {
                ObjectOutput out = call.getResultStream(true);

                out.writeObject(s2);
                break;
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        case 4:
            File file4;

            try {
                file4 = (File) call.getInputStream().readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }

            // The Boolean wrapper is sent with writeObject, unlike a primitive boolean, so the
            // caller reads it back as an object.
            Boolean traversable = impl.isTraversable(file4);

            try {
                ObjectOutput out = call.getResultStream(true);

                out.writeObject(traversable);
                break;
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        default:
            // Any number above 4 that passed the interface hash check ends here.
            throw new UnmarshalException("invalid method number");
        }
    }
}
