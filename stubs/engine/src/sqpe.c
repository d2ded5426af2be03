/*
 * Stand-in for the S engine library libSqpe in $SHOME/newfun/lib, which SybaseInit.initServer
 * loads first: the engine here is R, so this library only brings R's (libR.so) into the process.
 */
