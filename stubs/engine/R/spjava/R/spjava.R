# Stand-in for the S engine's functions of all its engines (stubs/engine, PLAN section 4): the pipe
# engine (libSplusExecGui, engine.c), the connect path (libSplJava, spljava.c) and the command line
# (libSplusExecCL, execcl.c).

# S's assign() also takes frame: 0 is the session frame (here the global environment), n the
# frame of the n-th call.
assign <- function(x, value, frame, ...)
{
    if (!missing(frame))
        return(invisible(base::assign(x, value,
                                      envir = if (frame == 0) globalenv() else sys.frame(frame))))
    args <- list(...)
    if (is.null(args$envir) && is.null(args$pos)) args$envir <- parent.frame()
    invisible(do.call(base::assign, c(list(x, value), args), quote = TRUE))
}

# page() and edit() hand the text to the client's pager and editor (SplusEditManager), with the
# commands the options named when the package was loaded; without a client editor (outside
# client/server mode) they work as before: R's pager, which the GUI's engines write to the console
# (engine.c), and R's editor.
commands <- new.env()

.onLoad <- function(libname, pkgname)
{
    base::assign("pager", getOption("pager"), envir = commands)
    base::assign("editor", getOption("editor"), envir = commands)
    options(pager = clientPager, editor = clientEditor)
}

clientPager <- function(files, header, title, delete.file)
{
    text <- paste(unlist(lapply(files, readLines, warn = FALSE)), collapse = "\n")
    pager <- get("pager", envir = commands)
    if (is.character(pager) && .Call("spjava_page", pager, text, PACKAGE = "(embedding)")) {
        if (delete.file) unlink(files)
    } else file.show(files, header = header, title = title, delete.file = delete.file, pager = pager)
    invisible(NULL)
}

clientEditor <- function(name = NULL, file = "", title = NULL)
{
    text <- if (!is.null(name)) paste(deparse(name, control = "useSource"), collapse = "\n")
            else if (nzchar(file)) paste(readLines(file, warn = FALSE), collapse = "\n") else ""
    editor <- get("editor", envir = commands)
    edited <- if (is.character(editor)) .Call("spjava_edit", editor, text, PACKAGE = "(embedding)")
    if (is.null(edited))
        return(utils:::edit.default(name, file, title, editor = editor))
    eval(parse(text = edited, keep.source = FALSE), globalenv())
}

# The debugger's views (debug.c): the frame R's browser is paused in, or the global environment.
debugFrame <- function()
{
    f <- sys.frames()
    if (length(f) > 2L) f[[length(f) - 2L]] else globalenv()
}

debugObjects <- function()
{
    env <- debugFrame()
    nm <- ls(env)
    col <- function(f) vapply(nm, function(n) f(get(n, envir = env)), "", USE.NAMES = FALSE)
    list(nm, col(function(x) class(x)[1L]), col(mode), col(function(x) as.character(length(x))),
         col(function(x) paste(dim(x), collapse = "x")), rep("", length(nm)),
         col(function(x) paste(format(x), collapse = " ")))
}

debugCallStack <- function()
{
    calls <- head(sys.calls(), -1L)
    names <- vapply(calls, function(cl) deparse(cl[[1L]], nlines = 1L), "")
    items <- vapply(calls, function(cl) deparse(cl, nlines = 1L), "")
    list(names, c("", head(names, -1L)), items)
}

debugEvaluate <- function(text)
{
    env <- debugFrame()
    capture.output(print(eval(parse(text = text), env)))
}

debugBreakInfo <- function()
{
    calls <- sys.calls()
    if (length(calls) > 1L) deparse(calls[[length(calls) - 1L]], nlines = 1L) else ""
}
