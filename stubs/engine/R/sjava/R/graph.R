# Stand-in for the S engine's Java graphics device functions:
# java.graph() opens a device that the GUI draws (the C part is src/jgraph.c, in the engine's own
# library), and is the default device; use.legacy.graphics() makes colours the pens of colour
# schemes; java.colorscheme.update.java() and .splus() move the standard colour schemes between
# the engine and the GUI's Graph Colors dialog.

graphLib <- "libSplusExecGui"

# The standard colour schemes, in order: index name, scheme name, and 819 ints, the RGB of the
# background, the 16 pens and the 256 image colours (as gdevice.ColorScheme stores them).
schemeInts <- function(bg, pens, image) as.integer(col2rgb(c(bg, pens, image)))

colorSchemes <- new.env()
assign("schemes", list(
    list(index = "java.colorscheme.default", name = "Standard",
         ints = schemeInts("white", rgb(c(0, 0, 128, 0, 255, 0, 128, 192, 198, 255, 200, 255, 169, 255, 255, 110),
                                        c(0, 64, 0, 128, 128, 128, 64, 0, 255, 198, 255, 209, 226, 255, 140, 110),
                                        c(0, 128, 64, 0, 0, 255, 0, 0, 255, 255, 200, 143, 255, 195, 138, 100),
                                        maxColorValue = 255), gray(0:255 / 255))),
    list(index = "java.colorscheme.black.background", name = "Black Background",
         ints = schemeInts("black", c("white", "yellow", "cyan", "green", "orange", "magenta", "red",
                                      "deepskyblue", "pink", "khaki", "palegreen", "plum", "wheat",
                                      "lightblue", "salmon", "gray70"), heat.colors(256))),
    list(index = "java.colorscheme.gray", name = "Gray Scale",
         ints = schemeInts("white", gray(c(0, 0.3, 0.5, 0.15, 0.6, 0.4, 0.25, 0.45, 0.8, 0.85, 0.75,
                                            0.9, 0.7, 0.95, 0.65, 0.55)), gray(0:255 / 255)))),
    envir = colorSchemes)

# Opens a graph device drawn by the GUI: a Graph window, or with file= a file that the GUI's
# export writes (format from the file's extension unless given). Settings reach the device as
# name=value lines. width and height (pixels) also set the device's size in units of 1/72 inch.
java.graph <- function(file = "", width = -1, height = -1, format = "", ...)
{
    if (nzchar(file) && !nzchar(format))
        format <- tolower(tools::file_ext(file))
    settings <- c(file = file, width = width, height = height, format = format, sapply(list(...), as.character))
    settings <- settings[nzchar(settings)]
    s <- get("schemes", envir = colorSchemes)
    s <- Filter(function(x) x$index == "java.colorscheme.default", s)[[1L]]
    pens <- matrix(s$ints[4:51], ncol = 3, byrow = TRUE)
    if (.Call("jgraph_legacy", NA, PACKAGE = graphLib))
        palette(rgb(pens, maxColorValue = 255))
    penColors <- as.integer(pens %*% c(1, 256, 65536) - 16777216)   # R's colours: RGB, alpha 255
    invisible(.Call("jgraph_open", paste0(names(settings), "=", settings, collapse = "\n"),
                    if (width > 0) width else 512, if (height > 0) height else 384,
                    penColors, s$name, s$ints, PACKAGE = graphLib))
}

# The S code that the Properties item of a graph page's context menu runs (page 0: the last page).
java.graph.properties <- function(code, page = 0, which = dev.cur())
    invisible(.Call("jgraph_page_action", as.integer(which), as.integer(page),
                    paste0("<EXEC LANGUAGE=\"splus\" CODE=\"", gsub("\"", "&quot;", code, fixed = TRUE), "\"/>"),
                    PACKAGE = graphLib))

# Legacy graphics: colours 1 to 16 are the pens of the device's colour scheme, which the GUI's
# Graph Colors dialog sets (it refuses otherwise); else they are palette() colours.
use.legacy.graphics <- function(on = TRUE)
{
    s <- Filter(function(x) x$index == "java.colorscheme.default", get("schemes", envir = colorSchemes))[[1L]]
    palette(if (on) rgb(matrix(s$ints[4:51], ncol = 3, byrow = TRUE), maxColorValue = 255) else "default")
    invisible(.Call("jgraph_legacy", as.logical(on), PACKAGE = graphLib))
}

java.colorscheme.update.java <- function()
{
    s <- get("schemes", envir = colorSchemes)
    invisible(.Call("jgraph_schemes_to_java", vapply(s, `[[`, "", "index"), vapply(s, `[[`, "", "name"),
                    lapply(s, `[[`, "ints"), PACKAGE = graphLib))
}

java.colorscheme.update.splus <- function()
{
    x <- .Call("jgraph_schemes_from_java", PACKAGE = graphLib)
    assign("schemes", Map(function(index, name, ints) list(index = index, name = name, ints = ints),
                          x$index, x$name, x$ints, USE.NAMES = FALSE), envir = colorSchemes)
    invisible(x$index)
}

# In the engine (the library is on $SHOME/lib): plots go to java.graph, and a page begun after a
# top-level expression ended tells the GUI so (its Graph Options decide what a new page does); each
# new plot's region and user coordinates reach the GUI (for its mouse position readout).
.onLoad <- function(libname, pkgname)
{
    lib <- file.path(Sys.getenv("SHOME"), "lib", paste0(graphLib, .Platform$dynlib.ext))
    if (nzchar(Sys.getenv("SHOME")) && file.exists(lib)) {
        dyn.load(lib)
        options(device = java.graph)
        addTaskCallback(function(...) {
            .Call("jgraph_toplevel", PACKAGE = graphLib)
            TRUE
        }, name = "java.graph")
        setHook("plot.new", function() .Call("jgraph_plot_new", PACKAGE = graphLib))
    }
}
