# Stand-in for the S engine's calls of the program's input recording:
# through the engine's Java interface (.Call("sjava_call_static", ...), see help.R), the static
# methods record/UserInputRecordingDialog.showNewDialog and record/UserInputPlayer.playFile.

# Opens the dialog that records the user's input to an XML file and plays such files.
recordUserInput <- function()
{
    .Call("sjava_call_static", "com/dorvilix/splus/record/UserInputRecordingDialog", "showNewDialog",
          character(), PACKAGE = "(embedding)")
    invisible(NULL)
}

# Plays the input recorded in file into the program's windows.
playUserInput <- function(file)
{
    .Call("sjava_call_static", "com/dorvilix/splus/record/UserInputPlayer", "playFile",
          normalizePath(file, mustWork = TRUE), PACKAGE = "(embedding)")
    invisible(NULL)
}
