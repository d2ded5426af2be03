/*
 * Serves remote method calls for a FileProxyImpl object through the java.rmi Skeleton interface,
 * turning each incoming call into one method call on that object. dispatch first settles which
 * method is meant: a negative operation number is replaced by the index found for the per-method
 * hash, while a non-negative number is accepted only if the interface hash matches. Each switch
 * case then reads that method's arguments in parameter order from the call's input stream,
 * releases the input stream, invokes the server method, and writes the return value to the result
 * stream. The operations table, the hash chain and the switch all use the same indexes 0 to 42, so
 * the three must change together. getOperations hands out a copy of the shared table.
 */
package com.dorvilix.splus;

/**
 * Keeps no instance fields; the only state is the two static final constants, so everything a call
 * needs lives in dispatch's locals and the RemoteCall it is given.
 */
public final class FileProxyImpl_Skel implements java.rmi.server.Skeleton {
    
    /**
     * Position in this array is the operation number: entry 2, "int compareTo(java.io.File)", is
     * the signature that case 2 of the switch runs, and entry 42, "java.net.URL toURL()", is case
     * 42. Inserting or reordering a signature here without matching the hash chain and the switch
     * would make callers that send a number run a different method than they asked for.
     */
    private static final java.rmi.server.Operation[] operations = {
new java.rmi.server.Operation("boolean canRead()"),
new java.rmi.server.Operation("boolean canWrite()"),
new java.rmi.server.Operation("int compareTo(java.io.File)"),
new java.rmi.server.Operation("int compareTo(java.lang.Object)"),
new java.rmi.server.Operation("boolean createNewFile()"),
new java.rmi.server.Operation("java.io.File createTempFile(java.lang.String, java.lang.String)"),
new java.rmi.server.Operation("java.io.File createTempFile(java.lang.String, java.lang.String, java.io.File)"),
new java.rmi.server.Operation("boolean delete()"),
new java.rmi.server.Operation("void deleteOnExit()"),
new java.rmi.server.Operation("boolean exists()"),
new java.rmi.server.Operation("java.io.File getAbsoluteFile()"),
new java.rmi.server.Operation("java.lang.String getAbsolutePath()"),
new java.rmi.server.Operation("java.io.File getCanonicalFile()"),
new java.rmi.server.Operation("java.lang.String getCanonicalPath()"),
new java.rmi.server.Operation("boolean getEquals(java.lang.Object)"),
new java.rmi.server.Operation("int getHashCode()"),
new java.rmi.server.Operation("java.lang.String getName()"),
new java.rmi.server.Operation("java.lang.String getParent()"),
new java.rmi.server.Operation("java.io.File getParentFile()"),
new java.rmi.server.Operation("java.lang.String getPath()"),
new java.rmi.server.Operation("java.lang.String getToString()"),
new java.rmi.server.Operation("boolean isAbsolute()"),
new java.rmi.server.Operation("boolean isDirectory()"),
new java.rmi.server.Operation("boolean isFile()"),
new java.rmi.server.Operation("boolean isHidden()"),
new java.rmi.server.Operation("long lastModified()"),
new java.rmi.server.Operation("long length()"),
new java.rmi.server.Operation("java.lang.String list()[]"),
new java.rmi.server.Operation("java.lang.String list(java.io.FilenameFilter)[]"),
new java.rmi.server.Operation("java.io.File listFiles()[]"),
new java.rmi.server.Operation("java.io.File listFiles(java.io.FileFilter)[]"),
new java.rmi.server.Operation("java.io.File listFiles(java.io.FilenameFilter)[]"),
new java.rmi.server.Operation("java.io.File listRoots()[]"),
new java.rmi.server.Operation("boolean mkdir()"),
new java.rmi.server.Operation("boolean mkdirs()"),
new java.rmi.server.Operation("java.io.File newFile(java.io.File, java.lang.String)"),
new java.rmi.server.Operation("java.io.File newFile(java.lang.String)"),
new java.rmi.server.Operation("java.io.File newFile(java.lang.String, java.lang.String)"),
new java.rmi.server.Operation("boolean renameTo(java.io.File)"),
new java.rmi.server.Operation("void setFile(java.io.File)"),
new java.rmi.server.Operation("boolean setLastModified(long)"),
new java.rmi.server.Operation("boolean setReadOnly()"),
new java.rmi.server.Operation("java.net.URL toURL()")
    };
    
    /**
     * Compared only when the caller sends a non-negative operation number. A caller whose method
     * list does not produce this exact value gets SkeletonMismatchException, and no arguments are
     * read.
     */
    private static final long interfaceHash = -6143376062012311740L;
    
    /**
     * obj must be a FileProxyImpl, opnum is either an index into operations or negative, and hash
     * is a per-method hash when opnum is negative or the interface hash otherwise. The method is
     * declared to throw Exception, so anything the server method throws leaves dispatch without
     * being wrapped, and no result is written for that call.
     */
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call,
                         int opnum, long hash) throws Exception
    {
        // A negative opnum means the caller named the method by its own hash instead of by
        // position. The chain below maps each known hash to its table index, so from here on both
        // call forms use the same switch.
        if (opnum < 0) {
            // Example: a call arriving with opnum -1 and this hash has opnum set to 0, then falls
            // through to case 0 and runs canRead. Each branch of the chain pairs one hash with one
            // index, in the same order as the operations table.
            if (hash == 5237794438045918248L) {
                opnum = 0;
            } else if (hash == -7043148991605783212L) {
                opnum = 1;
            } else if (hash == 352318834147377381L) {
                opnum = 2;
            } else if (hash == -5706881012747081300L) {
                opnum = 3;
            } else if (hash == 6724818298735504789L) {
                opnum = 4;
            } else if (hash == -2075683138831283655L) {
                opnum = 5;
            } else if (hash == -651046548884746947L) {
                opnum = 6;
            } else if (hash == -4453629704624653432L) {
                opnum = 7;
            } else if (hash == 6734052681346419737L) {
                opnum = 8;
            } else if (hash == -6460888519944105073L) {
                opnum = 9;
            } else if (hash == -7997752339565470344L) {
                opnum = 10;
            } else if (hash == 3619460732945937771L) {
                opnum = 11;
            } else if (hash == 7457754580039567171L) {
                opnum = 12;
            } else if (hash == 2375254327942355185L) {
                opnum = 13;
            } else if (hash == -494108255712759807L) {
                opnum = 14;
            } else if (hash == -6597724911473274478L) {
                opnum = 15;
            } else if (hash == 6317137956467216454L) {
                opnum = 16;
            } else if (hash == -2044908032963433821L) {
                opnum = 17;
            } else if (hash == 3713959358521343855L) {
                opnum = 18;
            } else if (hash == -5251162632552855607L) {
                opnum = 19;
            } else if (hash == 4706418620156186364L) {
                opnum = 20;
            } else if (hash == -2592181055636262471L) {
                opnum = 21;
            } else if (hash == 4835468394557025346L) {
                opnum = 22;
            } else if (hash == -5955942120143585345L) {
                opnum = 23;
            } else if (hash == 2987308030122606L) {
                opnum = 24;
            } else if (hash == -520862127875935080L) {
                opnum = 25;
            } else if (hash == 5610587466426434880L) {
                opnum = 26;
            } else if (hash == 2571371476350237748L) {
                opnum = 27;
            } else if (hash == 7001532297578428203L) {
                opnum = 28;
            } else if (hash == 6677418283067915233L) {
                opnum = 29;
            } else if (hash == 8003329328361339729L) {
                opnum = 30;
            } else if (hash == 7349904092251456991L) {
                opnum = 31;
            } else if (hash == 8218964471745772006L) {
                opnum = 32;
            } else if (hash == 1523430861121948436L) {
                opnum = 33;
            } else if (hash == -4021963009938660195L) {
                opnum = 34;
            } else if (hash == 3417769351285768461L) {
                opnum = 35;
            } else if (hash == 1990310936963265480L) {
                opnum = 36;
            } else if (hash == -7589826483433028140L) {
                opnum = 37;
            } else if (hash == -3364098060860283884L) {
                opnum = 38;
            } else if (hash == -2583965921333819304L) {
                opnum = 39;
            } else if (hash == -2327540741785359414L) {
                opnum = 40;
            } else if (hash == -7536239366329273572L) {
                opnum = 41;
            } else if (hash == 6034521008077224798L) {
                opnum = 42;
            } else {
                // An unmatched hash ends the call here, before any argument is read or any server
                // method runs.
                throw new java.rmi.UnmarshalException("invalid method hash");
            }
        } else {
            // With an explicit operation number there is no per-method check, so only the
            // interface hash guards against a caller built for a different method list.
            if (hash != interfaceHash)
                throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
        }
        
        // The cast fails with ClassCastException if the runtime passes any other Remote. That
        // exception is not caught here.
        FileProxyImpl server = (FileProxyImpl) obj;
        // Every case follows one order: read the arguments, release the input stream, call the
        // server, then open the result stream and write the value. A value that does not fit the
        // ObjectOutput calls is reported as a MarshalException.
        switch (opnum) {
        case 0: // canRead()
        {
            // canRead takes no arguments, so the input stream is released at once, and nothing
            // more is read from the call after this.
            call.releaseInputStream();
            boolean $result = server.canRead();
            try {
                // Passing true opens the result stream as a normal return. The boolean goes out as
                // a primitive, so the caller must read it back with readBoolean, not readObject.
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 1: // canWrite()
        {
            call.releaseInputStream();
            // Same shape as case 0: no arguments, with a primitive boolean written back.
            boolean $result = server.canWrite();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 2: // compareTo(java.io.File)
        {
            java.io.File $param_File_1;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // The cast to File is outside both catch clauses. An argument of another type
                // raises ClassCastException, which is not turned into UnmarshalException, though
                // the finally block still releases the stream.
                $param_File_1 = (java.io.File) in.readObject();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
            } catch (java.lang.ClassNotFoundException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
            } finally {
                // Runs whether the read succeeds or fails, so the input stream is released even
                // when an UnmarshalException is thrown above.
                call.releaseInputStream();
            }
            // The local is declared as File, so Java picks the compareTo(File) overload on the
            // server. Case 3 reaches the other overload only because its local is declared as
            // Object.
            int $result = server.compareTo($param_File_1);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeInt($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 3: // compareTo(java.lang.Object)
        {
            java.lang.Object $param_Object_1;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // Any serializable object is accepted here, since the cast to Object cannot fail.
                // Only a stream error or a class missing on this side stops the read.
                $param_Object_1 = (java.lang.Object) in.readObject();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
            } catch (java.lang.ClassNotFoundException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
            } finally {
                call.releaseInputStream();
            }
            // The declared type Object selects compareTo(Object), even when the object actually
            // sent is a File.
            int $result = server.compareTo($param_Object_1);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                // The int result goes out as a primitive, so it must be read back with readInt.
                out.writeInt($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 4: // createNewFile()
        {
            call.releaseInputStream();
            // No arguments. The boolean that createNewFile returns is sent back as is.
            boolean $result = server.createNewFile();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 5: // createTempFile(java.lang.String, java.lang.String)
        {
            java.lang.String $param_String_1;
            java.lang.String $param_String_2;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // Two arguments are read in parameter order. A caller that writes them in the
                // other order would have them swapped, with no error, because both are Strings.
                $param_String_1 = (java.lang.String) in.readObject();
                $param_String_2 = (java.lang.String) in.readObject();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
            } catch (java.lang.ClassNotFoundException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
            } finally {
                call.releaseInputStream();
            }
            // The File result is written with writeObject, so the caller gets a deserialized File
            // rather than a remote reference.
            java.io.File $result = server.createTempFile($param_String_1, $param_String_2);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 6: // createTempFile(java.lang.String, java.lang.String, java.io.File)
        {
            java.lang.String $param_String_1;
            java.lang.String $param_String_2;
            java.io.File $param_File_3;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $param_String_1 = (java.lang.String) in.readObject();
                $param_String_2 = (java.lang.String) in.readObject();
                // The third argument is read after both Strings; the caller must write them in the
                // same order: String, String, File.
                $param_File_3 = (java.io.File) in.readObject();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
            } catch (java.lang.ClassNotFoundException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
            } finally {
                call.releaseInputStream();
            }
            java.io.File $result = server.createTempFile($param_String_1, $param_String_2, $param_File_3);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 7: // delete()
        {
            call.releaseInputStream();
            // delete takes no arguments and only its boolean outcome is returned.
            boolean $result = server.delete();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 8: // deleteOnExit()
        {
            call.releaseInputStream();
            // deleteOnExit returns nothing, so the case runs the method with no arguments and
            // writes no value.
            server.deleteOnExit();
            try {
                // The result stream is still opened with true even though nothing is written to
                // it, because that is what sends the normal-return reply for a void method.
                call.getResultStream(true);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 9: // exists()
        {
            call.releaseInputStream();
            // Same shape as the other no-argument boolean cases.
            boolean $result = server.exists();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 10: // getAbsoluteFile()
        {
            call.releaseInputStream();
            // The File returned is serialized into the reply with writeObject.
            java.io.File $result = server.getAbsoluteFile();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 11: // getAbsolutePath()
        {
            call.releaseInputStream();
            // A String result also goes through writeObject, unlike the primitive results written
            // with writeBoolean, writeInt or writeLong.
            java.lang.String $result = server.getAbsolutePath();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 12: // getCanonicalFile()
        {
            call.releaseInputStream();
            // getCanonicalFile is called only after the input stream has been released. Anything
            // it throws propagates out of dispatch before the result stream is opened.
            java.io.File $result = server.getCanonicalFile();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 13: // getCanonicalPath()
        {
            call.releaseInputStream();
            // Follows the same order as case 12 but returns the path as a String.
            java.lang.String $result = server.getCanonicalPath();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 14: // getEquals(java.lang.Object)
        {
            java.lang.Object $param_Object_1;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // The argument is read as a plain Object, so a value of any serializable class
                // reaches getEquals.
                $param_Object_1 = (java.lang.Object) in.readObject();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
            } catch (java.lang.ClassNotFoundException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
            } finally {
                call.releaseInputStream();
            }
            // The boolean that getEquals returns is written as a primitive.
            boolean $result = server.getEquals($param_Object_1);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 15: // getHashCode()
        {
            call.releaseInputStream();
            // getHashCode takes no arguments, and its int result is written with writeInt.
            int $result = server.getHashCode();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeInt($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 16: // getName()
        {
            call.releaseInputStream();
            // The String from getName is written with writeObject.
            java.lang.String $result = server.getName();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 17: // getParent()
        {
            call.releaseInputStream();
            // The String from getParent is written with writeObject, just like the other String
            // results.
            java.lang.String $result = server.getParent();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 18: // getParentFile()
        {
            call.releaseInputStream();
            // The File from getParentFile is serialized into the reply like the other File
            // results.
            java.io.File $result = server.getParentFile();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 19: // getPath()
        {
            call.releaseInputStream();
            // Same shape as case 16: no arguments, with one String written back.
            java.lang.String $result = server.getPath();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 20: // getToString()
        {
            call.releaseInputStream();
            // getToString takes no arguments and its String result is written with writeObject.
            java.lang.String $result = server.getToString();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 21: // isAbsolute()
        {
            call.releaseInputStream();
            // Same shape as the other no-argument boolean cases.
            boolean $result = server.isAbsolute();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 22: // isDirectory()
        {
            call.releaseInputStream();
            // No arguments. The boolean goes back as a primitive.
            boolean $result = server.isDirectory();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 23: // isFile()
        {
            call.releaseInputStream();
            // Same shape as case 22.
            boolean $result = server.isFile();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 24: // isHidden()
        {
            call.releaseInputStream();
            // Same shape as case 22.
            boolean $result = server.isHidden();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 25: // lastModified()
        {
            call.releaseInputStream();
            // The long result is written with writeLong, so the caller must read it with readLong.
            long $result = server.lastModified();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeLong($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 26: // length()
        {
            call.releaseInputStream();
            // Same shape as case 25: the long result goes out as a primitive.
            long $result = server.length();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeLong($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 27: // list()
        {
            call.releaseInputStream();
            // The whole String array is written as a single object with writeObject, not element
            // by element.
            java.lang.String[] $result = server.list();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 28: // list(java.io.FilenameFilter)
        {
            java.io.FilenameFilter $param_FilenameFilter_1;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // The filter is deserialized on this side, so its class must be loadable here. If
                // it is not, the resulting ClassNotFoundException becomes an UnmarshalException
                // and list is never called.
                $param_FilenameFilter_1 = (java.io.FilenameFilter) in.readObject();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
            } catch (java.lang.ClassNotFoundException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
            } finally {
                call.releaseInputStream();
            }
            // The local's declared type FilenameFilter selects the list(FilenameFilter) overload.
            java.lang.String[] $result = server.list($param_FilenameFilter_1);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 29: // listFiles()
        {
            call.releaseInputStream();
            // The File array is written as a single object with writeObject.
            java.io.File[] $result = server.listFiles();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 30: // listFiles(java.io.FileFilter)
        {
            java.io.FileFilter $param_FileFilter_1;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // Reads a FileFilter. Case 31 reads a FilenameFilter for the same method name, and
                // which of the two runs depends only on the operation number or hash.
                $param_FileFilter_1 = (java.io.FileFilter) in.readObject();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
            } catch (java.lang.ClassNotFoundException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
            } finally {
                call.releaseInputStream();
            }
            // The local is declared as FileFilter, so listFiles(FileFilter) is the overload
            // called.
            java.io.File[] $result = server.listFiles($param_FileFilter_1);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 31: // listFiles(java.io.FilenameFilter)
        {
            java.io.FilenameFilter $param_FilenameFilter_1;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $param_FilenameFilter_1 = (java.io.FilenameFilter) in.readObject();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
            } catch (java.lang.ClassNotFoundException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
            } finally {
                call.releaseInputStream();
            }
            // The local is declared as FilenameFilter, which selects listFiles(FilenameFilter)
            // rather than the FileFilter overload used in case 30.
            java.io.File[] $result = server.listFiles($param_FilenameFilter_1);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 32: // listRoots()
        {
            call.releaseInputStream();
            // listRoots takes no arguments, and its File array is written as one object.
            java.io.File[] $result = server.listRoots();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 33: // mkdir()
        {
            call.releaseInputStream();
            // mkdir takes no arguments, and its boolean result is written as a primitive.
            boolean $result = server.mkdir();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 34: // mkdirs()
        {
            call.releaseInputStream();
            // Same shape as case 33.
            boolean $result = server.mkdirs();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 35: // newFile(java.io.File, java.lang.String)
        {
            java.io.File $param_File_1;
            java.lang.String $param_String_2;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // Arguments are read as File then String; the caller must write them in that
                // order.
                $param_File_1 = (java.io.File) in.readObject();
                $param_String_2 = (java.lang.String) in.readObject();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
            } catch (java.lang.ClassNotFoundException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
            } finally {
                call.releaseInputStream();
            }
            // The File that newFile returns is serialized into the reply.
            java.io.File $result = server.newFile($param_File_1, $param_String_2);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 36: // newFile(java.lang.String)
        {
            java.lang.String $param_String_1;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // One String argument selects the single-argument newFile overload.
                $param_String_1 = (java.lang.String) in.readObject();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
            } catch (java.lang.ClassNotFoundException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
            } finally {
                call.releaseInputStream();
            }
            java.io.File $result = server.newFile($param_String_1);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 37: // newFile(java.lang.String, java.lang.String)
        {
            java.lang.String $param_String_1;
            java.lang.String $param_String_2;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // Two Strings in parameter order. A swap on the caller's side would go unnoticed
                // here because both casts succeed.
                $param_String_1 = (java.lang.String) in.readObject();
                $param_String_2 = (java.lang.String) in.readObject();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
            } catch (java.lang.ClassNotFoundException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
            } finally {
                call.releaseInputStream();
            }
            java.io.File $result = server.newFile($param_String_1, $param_String_2);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 38: // renameTo(java.io.File)
        {
            java.io.File $param_File_1;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // The target File is read before the input stream is released, and renameTo runs
                // only after that release.
                $param_File_1 = (java.io.File) in.readObject();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
            } catch (java.lang.ClassNotFoundException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
            } finally {
                call.releaseInputStream();
            }
            // Only the boolean outcome of renameTo is returned to the caller.
            boolean $result = server.renameTo($param_File_1);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 39: // setFile(java.io.File)
        {
            java.io.File $param_File_1;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // The File sent by the caller is deserialized here and then handed to setFile.
                $param_File_1 = (java.io.File) in.readObject();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
            } catch (java.lang.ClassNotFoundException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
            } finally {
                call.releaseInputStream();
            }
            // setFile returns nothing, so the reply below carries no value.
            server.setFile($param_File_1);
            try {
                // The result stream is still opened so the caller receives a normal return for
                // this void call.
                call.getResultStream(true);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 40: // setLastModified(long)
        {
            long $param_long_1;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // The long is read as a primitive, so no class has to be resolved. This is why
                // only IOException is caught here, with no ClassNotFoundException branch.
                $param_long_1 = in.readLong();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
            } finally {
                call.releaseInputStream();
            }
            // The boolean that setLastModified returns is written as a primitive.
            boolean $result = server.setLastModified($param_long_1);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 41: // setReadOnly()
        {
            call.releaseInputStream();
            // setReadOnly takes no arguments, and its boolean result is written as a primitive.
            boolean $result = server.setReadOnly();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        case 42: // toURL()
        {
            call.releaseInputStream();
            // The URL returned by toURL is written with writeObject like the other object results.
            java.net.URL $result = server.toURL();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling return", ex);
            }
            break;
        }
        
        // Reached only by a non-negative opnum that passed the interface hash check but lies
        // outside 0 to 42. For example, 43 ends here, while a negative opnum always leaves the
        // hash chain with a number from 0 to 42.
        default:
            throw new java.rmi.UnmarshalException("invalid method number");
        }
    }
    
    /**
     * A new array is returned on each call, so a caller cannot reorder or replace entries in the
     * shared table that dispatch's numbering depends on. The Operation objects themselves are the
     * same ones held in the table.
     */
    public java.rmi.server.Operation[] getOperations() {
        return operations.clone();
    }
    
}
