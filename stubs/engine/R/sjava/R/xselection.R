# Stand-in for the S engine's reading of the X selection: the text XSelector.getText() gives
# (PRIMARY, SECONDARY, CLIPBOARD or cut buffer 0), through the engine's Java interface (see help.R).
getXText <- function() .Call("sjava_call_value", "com/dorvilix/splus/XSelector", "getText", character(), PACKAGE = "(embedding)")
