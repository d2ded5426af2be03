# Stand-in for the S engine's functions that the Eclipse plug-ins (parts 003-005) call, and for
# the S arguments of R functions that their calls use. Each answers
# as its Java caller reads it; the S ones keep R's behaviour for R's own arguments.

# Run Selection, Run File and Source (ConsoleHistoryDocument.runText, SplusSourcer) type
# script.run(exprs.literal = { code }) on the console: each expression of the code is evaluated in
# the working data and its visible value printed, as if typed.
script.run <- function(exprs.literal)
{
    for (e in as.list(substitute(exprs.literal))[-1L]) {
        v <- withVisible(eval(e, globalenv()))
        if (v$visible) print(v$value)
    }
    invisible(NULL)
}

# The children of an object in the Objects view's tree (DrillableObjectsModel.getChildren): their
# number; whether the last is a function's body; whether they have no children of their own;
# ignoreNames; whether they are named; their classes; their names (the first max of them: the
# columns of a matrix or data frame, the elements of a list, a function's arguments and body).
eclipse.internal.objects <- function(x, ignoreNames = FALSE, max = 25)
{
    body <- is.function(x)
    kids <- if (body) c(as.list(formals(x)), list(body(x)))
            else if (is.matrix(x)) lapply(seq_len(ncol(x)), function(j) x[, j])
            else if (is.list(x)) as.list(x)
            else list()
    nm <- if (is.matrix(x)) colnames(x) else names(kids)
    n <- min(length(kids), max)
    i <- seq_len(n)
    labels <- sprintf(if (is.matrix(x)) "[,%d]" else "[[%d]]", i)
    if (!ignoreNames && !is.null(nm)) labels <- ifelse(nzchar(nm[i]), nm[i], labels)
    as.character(c(n, body && length(kids) <= max, !is.list(x) || is.data.frame(x), ignoreNames,
                   !is.null(nm), vapply(i, function(k) class(kids[[k]])[1L], ""), labels))
}

# The hover text of the editor (DefaultConnection.getHoverText): the printed value of the text under
# the mouse, evaluated in the working data.
eclipse.internal.get.hover <- function(text)
    paste(capture.output(print(eval(parse(text = text), globalenv()))), collapse = "\n")

# The workbench's active project (SplusEditorPlugin): its folder becomes the working directory, as
# S_PROJ does at start.
set.dynamic.project.location <- function(dir, name) invisible(setwd(dir))

# S's unix(): runs a shell command and gives its output lines (the package dialog's tar and rm).
unix <- function(command) system(command, intern = TRUE)

# S's Edit(): opens a function the workspace has no file of (DefaultConnection.openEditor): its
# definition is written to a file that the workbench opens in an S editor, through the engine's Java
# interface (see help.R).
Edit <- function(name)
{
    file <- file.path(tempdir(), paste0(name, ".ssc"))
    dump(name, file, envir = globalenv())
    .Call("sjava_call_static", "com/dorvilix/splus/eclipse/SplusEditorPlugin", "openSplusEditor",
          c(name, file), PACKAGE = "(embedding)")
    invisible(file)
}

# S's objects() also takes classes: only the objects of those classes (the editor's completion list,
# SplusIntelliSenseHelper: objects(sp, classes = "function") over search()).
objects <- function(name, ..., classes)
{
    call <- sys.call()
    call[[1L]] <- quote(base::objects)
    if (missing(classes)) return(eval(call, parent.frame()))
    env <- if (missing(name)) parent.frame() else as.environment(name)
    nm <- base::objects(envir = env, ...)
    nm[vapply(nm, function(n) inherits(get(n, envir = env), classes), NA)]
}

# S's remove() also takes where: a database of the search list, by name or position (the Objects
# view's Remove).
remove <- function(..., where)
{
    call <- sys.call()
    call[[1L]] <- quote(base::remove)
    if (!missing(where)) {
        call$where <- NULL
        call$envir <- as.environment(where)
    }
    eval(call, parent.frame())
}

# S's library() and module() also take first: T attaches at the top of the search list, F at its
# end (the Search Path view's Add Library and Add Module). This engine's modules are R packages.
library <- function(..., first)
{
    call <- sys.call()
    call[[1L]] <- quote(base::library)
    if (!missing(first)) {
        call$first <- NULL
        call$pos <- if (first) 2L else length(search())
    }
    eval(call, parent.frame())
}

module <- function(module, first = FALSE) library(module, first = first, character.only = TRUE)

# S's attach() of a directory attaches the objects kept there, in this engine its saved workspace,
# .RData; pos = -1 is the default place (the Search Path view's Attach Directory).
attach <- function(what, pos = 2L, name = deparse1(substitute(what), backtick = FALSE),
                   warn.conflicts = TRUE)
{
    if (is.character(what) && length(what) == 1L && dir.exists(what)) {
        if (missing(name)) name <- what
        what <- file.path(what, ".RData")
    } else if (missing(name) && is.character(what)) name <- paste0("file:", what)
    base::attach(what, if (pos == -1) 2L else pos, name, warn.conflicts)
}

# S's source() also takes text: the code itself (a line breakpoint redefines its function so).
source <- function(file, ..., text)
{
    call <- sys.call()
    call[[1L]] <- quote(base::source)
    if (!missing(text)) {
        call$text <- NULL
        call$exprs <- parse(text = text, keep.source = FALSE)
    }
    eval(call, parent.frame())
}

# S's sink() gives the number of diversions before it, and sink(unsink.to = n) ends those after the
# n-th; print() of an expression shows its code in S's layout, indented by tabs (the formatter's own
# eclipse.internal.format, SplusFormatter, sinks the print of parse(text = "{code}") into a file).
sink <- function(file = NULL, ..., unsink.to)
{
    if (!missing(unsink.to)) {
        while (sink.number() > unsink.to) base::sink()
        return(invisible(NULL))
    }
    n <- sink.number()
    base::sink(file, ...)
    invisible(n)
}

print.expression <- function(x, ...)
{
    code <- x
    attributes(code) <- NULL   # its source references
    text <- deparse(code)
    lead <- nchar(sub("^( *).*", "\\1", text)) %/% 4L
    text <- paste0(strrep("\t", lead), sub("^ *", "", text))
    orElse <- which(grepl("^\t*else\\b", text, perl = TRUE) & endsWith(c("", head(text, -1L)), "}"))
    text[orElse - 1L] <- paste(text[orElse - 1L], sub("^\t*", "", text[orElse]))
    cat(if (length(orElse)) text[-orElse] else text, sep = "\n")
    invisible(x)
}
