/*
 * Dispatches remote calls to a SplusHelpManagerInstanceImpl for eight operations, none of which
 * returns a value, so every successful case replies with an empty normal result. dispatch resolves
 * an operation number from a method hash, or from an index checked against the interface hash.
 * Each case reads its arguments in declared order, releases the input stream and calls the
 * implementation. The overloaded createJhelp and openJhelp forms are separate operations, each
 * with its own number and hash, told apart by their parameter lists.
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

public final class SplusHelpManagerInstanceImpl_Skel implements Skeleton {

    /**
     * Position in this table is the operation number. For example, createJhelp(String) is 2 and
     * createJhelp(String, int, int) is 3, so the overloads are told apart by number rather than by
     * name.
     */
    private static final Operation[] operations = { new Operation("void addHelpSet(java.lang.String, java.lang.String)"), new Operation("void closeJhelp()"), new Operation("void createJhelp(java.lang.String)"), new Operation("void createJhelp(java.lang.String, int, int)"), new Operation("void displayJhelp(java.lang.String)"), new Operation("void openJhelp()"), new Operation("void openJhelp(java.lang.String)"), new Operation("void removeHelpSet(java.lang.String)") };
    /**
     * A number-based call is trusted only when it carries this interface hash; otherwise
     * SkeletonMismatchException is thrown.
     */
    private static final long interfaceHash = 7529481669773449748L;

    public SplusHelpManagerInstanceImpl_Skel() {}

    public Operation[] getOperations() {
        return (Operation[]) SplusHelpManagerInstanceImpl_Skel.operations.clone();
    }

    public void dispatch(Remote remote, RemoteCall call, int i, long l) throws Exception {
        int opnum;

        // A negative operation number means the method is identified by its hash
        if (i < 0) {
            // Maps each of the eight known method hashes to its table index; any other hash raises
            // UnmarshalException.
            if (l == 4646846574641637455L) {
                opnum = 0;
            } else if (l == -1229810733088197195L) {
                opnum = 1;
            } else if (l == 1881772144184842876L) {
                opnum = 2;
            } else if (l == -2014995162936922773L) {
                opnum = 3;
            } else if (l == -3091790295396462817L) {
                opnum = 4;
            } else if (l == -6622599674647461732L) {
                opnum = 5;
            } else if (l == 12162922276755017L) {
                opnum = 6;
            } else {
                if (l != -2903874755571649283L) {
                    throw new UnmarshalException("invalid method hash");
                }

                opnum = 7;
            }
        } else {
            if (l != 7529481669773449748L) {
                throw new SkeletonMismatchException("interface hash mismatch");
            }

            opnum = i;
        }

        // Any Remote object of another class fails here with ClassCastException.
        SplusHelpManagerInstanceImpl impl = (SplusHelpManagerInstanceImpl) remote;

        switch (opnum) {
        case 0:
            String s;
            String s1;

            try {
                ObjectInput in = call.getInputStream();

                // The two Strings are read in the order addHelpSet declares them; reading them in
                // another order would swap the arguments.
                s = (String) in.readObject();
                s1 = (String) in.readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                // Released in finally, so the input side is given back even if reading fails, and
                // before the implementation runs.
                call.releaseInputStream();
            }

            // Exceptions from the implementation are not caught, so they leave dispatch before any
            // reply is written.
            impl.addHelpSet(s, s1);

            try {
                // Requesting the result stream alone sends a normal-return reply with no value.
                call.getResultStream(true);
                break;
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        case 1:
            // closeJhelp has no arguments, but the input stream is still released before the call.
            call.releaseInputStream();
            impl.closeJhelp();

            try {
                call.getResultStream(true);
                break;
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        case 2:
            String s2;

            try {
                s2 = (String) call.getInputStream().readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }

            impl.createJhelp(s2);

            try {
                call.getResultStream(true);
                break;
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        case 3:
            String s3;
            int width;
            int height;

            try {
                ObjectInput in = call.getInputStream();

                s3 = (String) in.readObject();
                // The two ints follow the String as primitives and are read with readInt in that
                // order. For example, a caller passing 600 and 400 must have written the String,
                // then 600, then 400.
                width = in.readInt();
                height = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }

            // This is the three-argument createJhelp overload, chosen by number 3 rather than by
            // its name.
            impl.createJhelp(s3, width, height);

            try {
                call.getResultStream(true);
                break;
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        case 4:
            String s4;

            try {
                s4 = (String) call.getInputStream().readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }

            impl.displayJhelp(s4);

            try {
                call.getResultStream(true);
                break;
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        case 5:
            // openJhelp with no arguments is number 5; the String form below is number 6.
            call.releaseInputStream();
            impl.openJhelp();

            try {
                call.getResultStream(true);
                break;
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        case 6:
            String s5;

            try {
                s5 = (String) call.getInputStream().readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }

            // The one-argument openJhelp overload, selected by number 6.
            impl.openJhelp(s5);

            try {
                call.getResultStream(true);
                break;
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        case 7:
            String s6;

            try {
                s6 = (String) call.getInputStream().readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }

            // removeHelpSet's reply carries no value, like every other case here.
            impl.removeHelpSet(s6);

            try {
                call.getResultStream(true);
                break;
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        default:
            // Any number above 7 that passed the interface hash check ends here.
            throw new UnmarshalException("invalid method number");
        }
    }
}
