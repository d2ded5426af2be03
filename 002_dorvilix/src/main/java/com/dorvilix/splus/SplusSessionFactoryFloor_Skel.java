/*
 * Server-side RMI dispatcher for a SplusSessionFactoryFloor, routing fifteen remote operations
 * (session lookup, listing and unregistering, log file and rotation settings, maximum session
 * count, reports, and shutdown) to the target object. dispatch first settles the operation number,
 * either from a per-method hash when opnum is negative or by checking the interface hash when it
 * is not, then switches on it. Each case reads its arguments, if any, from the call's input
 * stream, releases that stream, invokes the matching method, and writes any result to the result
 * stream. getOperations returns a copy of the table whose order defines the numbering.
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

public final class SplusSessionFactoryFloor_Skel
implements Skeleton
{
    /**
     * The index in this array equals the opnum used in dispatch; for example entry 7 is getSession
     * and entry 14 is unregisterSession, so reordering entries would break the mapping in both the
     * hash chain and the switch.
     */
    private static final Operation[] operations = new Operation[] {
        new Operation("void close()"),
        new Operation("void endRMIServer()"),
        new Operation("char getAccess()[]"),
        new Operation("com.dorvilix.splus.SplusSessionListEntry getEntries()[]"),
        new Operation("java.lang.String getLogFileName()"),
        new Operation("boolean getLogRotateFlag()"),
        new Operation("int getMaxSessions()"),
        new Operation("com.dorvilix.splus.SplusConnectSpec getSession(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String[])"),
        new Operation("java.lang.String getSessionIDs()[]"),
        new Operation("java.lang.String listSessions()[]"),
        new Operation("void report(java.lang.String)"),
        new Operation("void setLogFileName(java.lang.String)"),
        new Operation("void setLogRotateFlag(boolean)"),
        new Operation("void setMaxSessions(int)"),
        new Operation("void unregisterSession(java.lang.String)")
    };
    
    /**
     * Compared against the caller's hash only when opnum is non-negative; a mismatch raises
     * SkeletonMismatchException instead of dispatching to a possibly different method.
     */
    private static final long interfaceHash = 8091584543640776473L;
    
    /* (non-Javadoc)
     * @see java.rmi.server.Skeleton#dispatch(java.rmi.Remote, java.rmi.server.RemoteCall, int, long)
     */
    public void dispatch(Remote remote, RemoteCall call, int opnum, long hash) throws Exception
    {
        // With a negative opnum each accepted method hash maps to one table index; for example a
        // negative opnum with hash 2069834523725064180L becomes opnum 1 and runs endRMIServer.
        if (opnum < 0) {
            if (hash == -4742752445160157748L) {
                opnum = 0;
            } else if (hash == 2069834523725064180L) {
                opnum = 1;
            } else if (hash == 7280079499810997554L) {
                opnum = 2;
            } else if (hash == 1811526672756504151L) {
                opnum = 3;
            } else if (hash == -4765207331862969049L) {
                opnum = 4;
            } else if (hash == -8955496955314105296L) {
                opnum = 5;
            } else if (hash == -2698657953412962995L) {
                opnum = 6;
            } else if (hash == 2520331622674819183L) {
                opnum = 7;
            } else if (hash == 431179395064974784L) {
                opnum = 8;
            } else if (hash == -5358905850162704946L) {
                opnum = 9;
            } else if (hash == -7499911970464667838L) {
                opnum = 10;
            } else if (hash == 380557546128001372L) {
                opnum = 11;
            } else if (hash == -2005051636472393603L) {
                opnum = 12;
            } else if (hash == 6767621899509550218L) {
                opnum = 13;
            } else if (hash == -7057070451733969465L) {
                opnum = 14;
            } else {
                // A hash matching none of the fifteen methods is rejected before the target object
                // is touched.
                throw new UnmarshalException("invalid method hash");
            }
        } else if (hash != interfaceHash) {
            // With a non-negative opnum the index is used as sent, e.g. opnum 4 with the matching
            // interface hash runs getLogFileName; its range is checked only by the switch default.
            throw new SkeletonMismatchException("interface hash mismatch");
        }
        // Throws ClassCastException if the registered remote object is not a
        // SplusSessionFactoryFloor.
        SplusSessionFactoryFloor floor = (SplusSessionFactoryFloor)remote;
        switch (opnum) {
        case 0:
            // Operations without arguments release the input stream before invoking the target, so
            // the input side is already released even if the method throws.
            call.releaseInputStream();
            floor.close();
            try
            {
                call.getResultStream(true);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        case 1:
            call.releaseInputStream();
            // Same release, invoke, acknowledge sequence as close; the acknowledgement is sent
            // only after endRMIServer returns.
            floor.endRMIServer();
            try
            {
                call.getResultStream(true);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        case 2:
            call.releaseInputStream();
            char[] access = floor.getAccess();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                // The char array is sent as one serialized object, not element by element.
                out.writeObject(access);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        case 3:
            call.releaseInputStream();
            SplusSessionListEntry[] entries = floor.getEntries();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(entries);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        case 4:
            call.releaseInputStream();
            // Cases 2 to 6, 8 and 9 return a value, written only after the target method returns,
            // with write failures wrapped in MarshalException.
            String logFileName = floor.getLogFileName();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(logFileName);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        case 5:
            call.releaseInputStream();
            boolean logRotateFlag = floor.getLogRotateFlag();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                // Primitive results use the matching primitive write, so the reading side must use
                // readBoolean rather than readObject.
                out.writeBoolean(logRotateFlag);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        case 6:
            call.releaseInputStream();
            int maxSessions = floor.getMaxSessions();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                // Written as a raw int; the reading side has to use readInt to stay in step with
                // the stream.
                out.writeInt(maxSessions);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        case 7:
            String arg1;
            String arg2;
            String arg3;
            String arg4;
            String arg5;
            String arg6;
            String arg7;
            String arg8;
            String[] argList;
            // getSession takes nine arguments read in declared order, eight Strings followed by a
            // String array; a different order on either side corrupts every value after the
            // mismatch.
            try
            {
                ObjectInput in = call.getInputStream();
                arg1 = (String)in.readObject();
                arg2 = (String)in.readObject();
                arg3 = (String)in.readObject();
                arg4 = (String)in.readObject();
                arg5 = (String)in.readObject();
                arg6 = (String)in.readObject();
                arg7 = (String)in.readObject();
                arg8 = (String)in.readObject();
                // The cast to String[] throws ClassCastException if another object type was sent;
                // that exception is not caught here, but the finally block still releases the
                // stream.
                argList = (String[])in.readObject();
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
                // Released whether reading succeeded or failed, before getSession runs.
                call.releaseInputStream();
            }
            // Exceptions from getSession propagate out of dispatch without a result stream being
            // opened.
            SplusConnectSpec connectSpec = floor.getSession(arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, argList);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(connectSpec);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        case 8:
            call.releaseInputStream();
            String[] sessionIDs = floor.getSessionIDs();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(sessionIDs);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        case 9:
            call.releaseInputStream();
            String[] sessions = floor.listSessions();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(sessions);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        case 10:
            String reportText;
            try
            {
                // IOException and ClassNotFoundException both reach the caller as
                // UnmarshalException carrying the original cause.
                reportText = (String)call.getInputStream().readObject();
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
                call.releaseInputStream();
            }
            floor.report(reportText);
            try
            {
                // For void methods the result stream is opened only to mark a normal return;
                // nothing is written to it.
                call.getResultStream(true);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        case 11:
            String newLogFileName;
            try
            {
                newLogFileName = (String)call.getInputStream().readObject();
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
                call.releaseInputStream();
            }
            floor.setLogFileName(newLogFileName);
            try
            {
                call.getResultStream(true);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        case 12:
            boolean newLogRotateFlag;
            try
            {
                // A primitive boolean is read with readBoolean, which cannot raise
                // ClassNotFoundException, so only IOException is caught here.
                newLogRotateFlag = call.getInputStream().readBoolean();
            }
            catch (IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally {
                call.releaseInputStream();
            }
            floor.setLogRotateFlag(newLogRotateFlag);
            try
            {
                call.getResultStream(true);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        case 13:
            int newMaxSessions;
            try
            {
                // The int is passed to setMaxSessions as sent; no range or sign check happens in
                // this class.
                newMaxSessions = call.getInputStream().readInt();
            }
            catch (IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally {
                call.releaseInputStream();
            }
            floor.setMaxSessions(newMaxSessions);
            try
            {
                call.getResultStream(true);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        case 14:
            String sessionID;
            try
            {
                // The session ID is read as an object and is null if the caller sent null; it
                // reaches unregisterSession unchanged.
                sessionID = (String)call.getInputStream().readObject();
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
                call.releaseInputStream();
            }
            floor.unregisterSession(sessionID);
            try
            {
                call.getResultStream(true);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        // Reached when a non-negative opnum with the right interface hash falls outside 0 to 14.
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
            // Returns a shallow copy, so callers cannot replace entries in the shared static
            // table, though the Operation objects themselves are shared.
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
