# Stand-in for the S engine's functions of all its engines: the pipe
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

# The debugger's state (debug.c): the address of the breakpoint stopped at, how many frames the
# views have moved up from the paused one, and the functions with line breakpoints.
debugState <- new.env()
debugState$up <- 0L
breakpoints <- new.env()

# The number of the frame R's browser is paused in, given the frames of a function that debug.c
# calls: the paused function's own frame, the first of those with the browser's environment (0 at
# top level).
pausedFrame <- function(f)
    if (length(f) > 1L) Position(function(e) identical(e, f[[length(f) - 1L]]), f) else 0L

# The debugger's views: the frame R's browser is paused in (or one moved up to from it), or the
# global environment.
debugFrame <- function()
{
    n <- pausedFrame(head(sys.frames(), -1L)) - debugState$up
    if (n > 0L) sys.frame(n) else globalenv()
}

debugFrameMove <- function(by)
{
    debugState$up <- min(max(debugState$up + by, 0L), pausedFrame(sys.frames()))
    invisible()
}

# A line breakpoint in the global function name: address is the path of 1-based element numbers
# in the S parse tree from the function's definition (its formals, then its body) down to the
# expression the line starts with. The expression is wrapped so that R's browser stops before it,
# knowing the address, as it stops after its command n: the first Step runs that expression (at
# the function's entry, the body's first one). A function's breakpoints are put in afresh into its
# definition as it was (or as it is now, when it has been defined again since).
debugBreakpoint <- function(name, address, on)
{
    f <- get(name, envir = globalenv(), mode = "function")
    b <- breakpoints[[name]]
    if (is.null(b) || !identical(f, b$traced)) b <- list(original = f, at = list())
    b$at[[paste(address, collapse = ".")]] <- if (on) address
    f <- b$original
    for (a in b$at[order(-lengths(b$at))]) {
        stop <- substitute({ spjava:::debugAt(A) }, list(A = a - 1))
        path <- debugPath(f, a)
        bd <- body(f)
        if (length(path)) bd[[path]] <- as.call(c(as.list(stop), bd[[path]]))
        else bd <- as.call(c(as.list(stop), if (is.call(bd) && identical(bd[[1L]], as.name("{"))) as.list(bd)[-1L] else bd))
        body(f) <- bd
    }
    b$traced <- f
    breakpoints[[name]] <- if (length(b$at)) b
    base::assign(name, f, envir = globalenv())
}

# R's path into the function's body for an S address: the S tree leaves out the head of braces,
# parentheses, if, for, while, repeat and assignments, which R counts; an address outside the body
# gives the body itself.
debugPath <- function(f, address)
{
    path <- integer(0)
    if (length(address) < 2L || address[1L] != length(formals(f)) + 1L) return(path)
    e <- body(f)
    for (a in address[-1L]) {
        i <- a + (is.call(e) && is.name(e[[1L]]) &&
                  as.character(e[[1L]]) %in% c("{", "(", "if", "for", "while", "repeat", "<-", "<<-", "="))
        if (!is.call(e) || i > length(e)) break
        path <- c(path, i)
        e <- e[[i]]
    }
    path
}

debugAt <- function(address)
{
    debugState$at <- address
    .Call("spjava_step", parent.frame(), PACKAGE = "(embedding)")
}

# The address of the breakpoint the browser stops at (0-based, as the editor reads it), once.
debugBreakAddress <- function()
{
    at <- debugState$at
    debugState$at <- NULL
    at
}

# Pause (debug.c) interrupts the evaluation; R's browser then stops in the frame that was
# interrupted, and the evaluation goes on from there. Other interrupts end it, as before.
debugPause <- function()
{
    if (.Call("spjava_pausing", PACKAGE = "(embedding)")) {
        eval(quote(browser()), sys.frame(sys.nframe() - 1L))
        invokeRestart("resume")
    }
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

# The call of the function the browser is paused in; a new pause shows its own frame again.
debugBreakInfo <- function()
{
    debugState$up <- 0L
    i <- pausedFrame(sys.frames())
    if (i > 0L) deparse(sys.call(i), nlines = 1L) else ""
}

# The debugger's run of an expression (SplusDebugTarget): breakpoints = list(, "file" = c(, line,
# ...)) with types = c(, "f") give the lines of S files to stop at, each in the global function the
# file defines around it (R's findLineNum on the file's function definitions), and entryStop stops
# the browser before the expression. Breakpoints in functions the session does not hold are left
# out. The breakpoints last for the run.
Debug <- function(x, breakpoints, types, entryStop = FALSE)
{
    given <- function(e) Filter(function(a) !identical(a, quote(expr = )), as.list(e)[-1L])
    files <- if (!missing(breakpoints)) given(substitute(breakpoints))
    at <- list()
    for (file in names(files)) {
        defs <- new.env()
        for (e in parse(file, keep.source = TRUE))
            if (is.call(e) && length(e) == 3L && is.call(e[[3L]]) && identical(e[[3L]][[1L]], as.name("function")))
                eval(e, defs)
        for (line in unlist(given(files[[file]])))
            for (loc in utils::findLineNum(file, line, envir = defs, lastenv = defs))
                at[[loc$name]] <- c(at[[loc$name]], list(loc$at))
    }
    at <- at[vapply(names(at), exists, NA, envir = globalenv(), mode = "function")]
    for (name in names(at))
        trace(name, quote(spjava:::debugAt(NULL)), at = at[[name]], print = FALSE, where = globalenv())
    on.exit(for (name in names(at)) untrace(name, where = globalenv()))
    if (entryStop) browser()
    x
}
