/*
 * Routes incoming remote calls to a FileSystemViewProxyImpl on the server side of the RMI skeleton
 * protocol. dispatch first turns the caller's method identification into an operation number from
 * 0 to 9. It then reads the arguments from the call's input stream, releases that stream, invokes
 * the matching implementation method and writes the result to the call's result stream. The hash
 * chain, the operations table and the switch cases all use the same numbering, so they must stay
 * in agreement. Stream failures become UnmarshalException or MarshalException.
 */
package com.dorvilix.splus;

import java.io.File;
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

import javax.swing.filechooser.FileSystemView;

public final class FileSystemViewProxyImpl_Skel implements Skeleton {

    /**
     * The index in this table is the operation number a caller sends when it names methods by
     * number. For example, entry 4, getFiles(File, boolean) returning File[], is handled by case 4
     * in dispatch. Inserting or reordering entries would shift every later number away from its
     * switch case.
     */
    private static final Operation[] operations = { new Operation("java.io.File createFileObject(java.io.File, java.lang.String)"), new Operation("java.io.File createFileObject(java.lang.String)"), new Operation("java.io.File createNewFolder(java.io.File)"), new Operation("javax.swing.filechooser.FileSystemView getFileSystemView()"), new Operation("java.io.File getFiles(java.io.File, boolean)[]"), new Operation("java.io.File getHomeDirectory()"), new Operation("java.io.File getParentDirectory(java.io.File)"), new Operation("java.io.File getRoots()[]"), new Operation("boolean isHiddenFile(java.io.File)"), new Operation("boolean isRoot(java.io.File)") };
    /**
     * Identifies the whole remote interface; dispatch compares a number-based call's hash with
     * this same value before trusting the number.
     */
    private static final long interfaceHash = 4347902098970433268L;

    public FileSystemViewProxyImpl_Skel() {}

    /**
     * Returns a copy, so callers cannot overwrite the shared static table that defines the
     * operation numbers.
     */
    public Operation[] getOperations() {
        return (Operation[]) FileSystemViewProxyImpl_Skel.operations.clone();
    }

    /**
     * i is the operation number and l is a hash. Implementation methods are called outside any try
     * block, so their exceptions leave dispatch unchanged, while only stream failures are wrapped.
     */
    public void dispatch(Remote remote, RemoteCall call, int i, long l) throws Exception {
        int opnum;

        // A negative operation number means the method is identified by its hash
        if (i < 0) {
            // Each known method hash maps to the index of the same method in the operations table;
            // for example, the hash tested for 3 selects getFileSystemView. A hash missing from
            // the chain is rejected before the implementation is touched.
            if (l == -3615732060186285459L) {
                opnum = 0;
            } else if (l == -3160995229040416679L) {
                opnum = 1;
            } else if (l == 8338645618917590634L) {
                opnum = 2;
            } else if (l == -6978433908772113078L) {
                opnum = 3;
            } else if (l == -1681523848572813407L) {
                opnum = 4;
            } else if (l == -3444004473614090624L) {
                opnum = 5;
            } else if (l == 8426180112521972970L) {
                opnum = 6;
            } else if (l == 7124264267356631621L) {
                opnum = 7;
            } else if (l == -8672163481008355622L) {
                opnum = 8;
            } else {
                if (l != 6715182602387940324L) {
                    throw new UnmarshalException("invalid method hash");
                }

                opnum = 9;
            }
        } else {
            // A number-based call is accepted only when the interface hash matches, because a
            // caller built against a different interface could use the same number for another
            // method. For example, i = 4 with the matching hash goes straight to getFiles.
            if (l != 4347902098970433268L) {
                throw new SkeletonMismatchException("interface hash mismatch");
            }

            opnum = i;
        }

        // This skeleton works only with this implementation class; any other Remote object fails
        // here with ClassCastException.
        FileSystemViewProxyImpl impl = (FileSystemViewProxyImpl) remote;

        switch (opnum) {
        case 0:
            File file;
            String s;

            // Arguments must be read in the order and with the types the caller wrote them: first
            // the File, then the String.
            try {
                ObjectInput in = call.getInputStream();

                file = (File) in.readObject();
                s = (String) in.readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                // Released in finally, so the input side is given back whether or not reading
                // succeeds, and always before the implementation runs.
                call.releaseInputStream();
            }

            // If this call throws, no result stream is requested, and the exception propagates out
            // of dispatch.
            File file1 = impl.createFileObject(file, s);

            try {
                // Passing true asks for a result stream that marks the reply as a normal return
                // rather than an exception.
                ObjectOutput out = call.getResultStream(true);

                out.writeObject(file1);
                // Leaving the switch here ends dispatch; the catch turns a failed write into
                // MarshalException.
                break;
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        case 1:
            String s1;

            try {
                s1 = (String) call.getInputStream().readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }

            File file2 = impl.createFileObject(s1);

            try {
                ObjectOutput out = call.getResultStream(true);

                out.writeObject(file2);
                break;
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        case 2:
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

            File file4 = impl.createNewFolder(file3);

            try {
                ObjectOutput out = call.getResultStream(true);

                out.writeObject(file4);
                break;
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        case 3:
            // getFileSystemView takes no arguments, yet the input stream is still released before
            // the call, as in the cases that read arguments.
            call.releaseInputStream();
            FileSystemView fileSystemView = impl.getFileSystemView();

            try {
                ObjectOutput out = call.getResultStream(true);

                out.writeObject(fileSystemView);
                break;
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        case 4:
            File file5;
            boolean flag;

            try {
                ObjectInput in = call.getInputStream();

                file5 = (File) in.readObject();
                // The flag travels as a primitive, so it is read with readBoolean rather than
                // readObject, and only after the File.
                flag = in.readBoolean();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }

            File[] files = impl.getFiles(file5, flag);

            try {
                ObjectOutput out = call.getResultStream(true);

                // The whole File array is written as a single object.
                out.writeObject(files);
                break;
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        case 5:
            // No arguments, so the stream is released without reading.
            call.releaseInputStream();
            File homeDirectory = impl.getHomeDirectory();

            try {
                ObjectOutput out = call.getResultStream(true);

                out.writeObject(homeDirectory);
                break;
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        case 6:
            File file6;

            try {
                file6 = (File) call.getInputStream().readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }

            File parentDirectory = impl.getParentDirectory(file6);

            try {
                ObjectOutput out = call.getResultStream(true);

                out.writeObject(parentDirectory);
                break;
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        case 7:
            // Same no-argument pattern as getHomeDirectory.
            call.releaseInputStream();
            File[] roots = impl.getRoots();

            try {
                ObjectOutput out = call.getResultStream(true);

                out.writeObject(roots);
                break;
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        case 8:
            File file8;

            try {
                file8 = (File) call.getInputStream().readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }

            boolean hidden = impl.isHiddenFile(file8);

            try {
                ObjectOutput out = call.getResultStream(true);

                // The result is written with writeBoolean to match the declared primitive boolean
                // return.
                out.writeBoolean(hidden);
                break;
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        case 9:
            File file9;

            try {
                file9 = (File) call.getInputStream().readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }

            boolean root = impl.isRoot(file9);

            try {
                ObjectOutput out = call.getResultStream(true);

                out.writeBoolean(root);
                break;
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        default:
            // Reached only by a number outside 0 to 9 that passed the interface hash check.
            throw new UnmarshalException("invalid method number");
        }
    }
}
