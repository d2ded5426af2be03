# Stand-in for the S engine's help functions. help.start and
# displayJhelp hand each request to the program's help manager, the static methods of
# com.dorvilix.splus.SplusHelpManager and JhelpStarter, through the engine's Java interface:
# .Call("sjava_call_static", class, method, strings) calls a static void method of that class
# with the strings as its String arguments.

# visible = F starts the help system without showing it; view ("TOC", "Index" or "Search")
# opens the viewer on that view; no argument opens it as it is.
help.start <- function(view = NULL, visible = TRUE)
{
    if (!visible)
        .Call("sjava_call_static", "com/dorvilix/splus/JhelpStarter", "createJhelp",
              character(), PACKAGE = "(embedding)")
    else .Call("sjava_call_static", "com/dorvilix/splus/SplusHelpManager", "openJhelp",
               as.character(view), PACKAGE = "(embedding)")
    invisible(NULL)
}

# Shows the help topic with the map ID topic, e.g. "Graph_Options".
displayJhelp <- function(topic)
{
    .Call("sjava_call_static", "com/dorvilix/splus/SplusHelpManager", "displayJhelp",
          as.character(topic), PACKAGE = "(embedding)")
    invisible(NULL)
}
