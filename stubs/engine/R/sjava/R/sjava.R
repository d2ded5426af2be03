# Stand-in for the S engine's Java interface functions: the engine
# side of the GUI's data channel and the queries the GUI sends. The C part (engine.c) reads each
# request from the dataToSplus pipe and evaluates it; .Call("sjava_send", PACKAGE = "(embedding)", ...) writes the result
# frame that SplusFifo.readDataResult turns into a SplusDataResult.

# cmd is either an expression (evaluated, its value sent; expression() is the GUI's ping) or the
# text of S code, evaluated in the global environment as one block (so a top-level return() ends
# it), with its printed output, error, warnings and text sent as the flags ask.
sjava.send.results <- function(cmd, Output = FALSE, Result = TRUE, Errors = TRUE,
                               Warnings = TRUE, Expr = FALSE, ...)
{
    out <- err <- NULL
    warns <- character()
    value <- NULL
    if (is.expression(cmd)) {
        value <- tryCatch(if (length(cmd)) eval(cmd[[1L]], globalenv()),
                          error = function(e) { err <<- errorText(e); NULL })
    } else {
        code <- tryCatch(parse(text = cmd, keep.source = FALSE),
                         error = function(e) { err <<- paste0("Problem in parse: ", conditionMessage(e), "\n"); NULL })
        if (is.null(err)) {
            block <- as.call(c(as.name("{"), as.list(code)))
            out <- capture.output(withCallingHandlers(
                tryCatch({
                    v <- withVisible(eval(block, globalenv()))
                    value <- v$value
                    if (v$visible && Output) print(value)
                }, error = function(e) err <<- errorText(e)),
                warning = function(w) {
                    warns <<- c(warns, paste0(conditionMessage(w), "\n"))
                    invokeRestart("muffleWarning")
                }))
            out <- if (length(out)) paste0(paste(out, collapse = "\n"), "\n") else ""
        }
    }
    if (is.factor(value)) value <- as.character(value)
    if (!Result || !is.atomic(value) || is.null(value)) value <- NULL
    else value <- as.vector(value)
    .Call("sjava_send", PACKAGE = "(embedding)",
          if (Expr && is.character(cmd)) cmd[1L],
          if (Output) out,
          if (Errors) err,
          if (Warnings && length(warns)) warns,
          value)
    invisible(NULL)
}

errorText <- function(e)
{
    call <- conditionCall(e)
    if (is.null(call) || identical(call[[1L]], as.name("eval")))
        paste0("Error: ", conditionMessage(e), "\n")
    else paste0("Error in ", deparse(call, nlines = 1L), ": ", conditionMessage(e), "\n")
}

# The parse test: parseSome parses up to n expressions from a connection (the condition if it
# cannot), parseClass says "complete", "incomplete" (input ends inside an expression or string)
# or "error".
parseSome <- function(file, n = -1)
{
    on.exit(close(file))
    tryCatch(parse(file, n = n, keep.source = FALSE), error = function(e) e)
}

parseClass <- function(x)
{
    if (!inherits(x, "error")) "complete"
    else if (grepl("unexpected (end of input|INCOMPLETE_STRING)", conditionMessage(x))) "incomplete"
    else "error"
}

# A table for StringMatrixTableModel: nrow, ncol, row names, column names, then the cells by column.
stringMatrix <- function(rows, cols, cells)
    c(as.character(length(rows)), as.character(length(cols)), rows, cols, as.character(cells))

# The objects of a database of the search list (where: its name or position; the working data),
# one row each. With date.format, the Eclipse Objects view's six columns, the name first (R keeps no
# dates of objects, so Date is empty).
javaGuiObjectsSummary <- function(where = 1, date.format)
{
    env <- as.environment(where)
    nm <- ls(env)
    eclipse <- !missing(date.format)
    info <- vapply(nm, function(n) {
        x <- get(n, envir = env)
        d <- dim(x)
        d <- if (is.null(d)) "" else paste(d, collapse = "x")
        if (eclipse)
            c(n, class(x)[1L], storage.mode(x), if (nzchar(d)) d else as.character(length(x)),
              sprintf("%.0f", object.size(x)), "")
        else c(class(x)[1L], storage.mode(x), as.character(length(x)), d)
    }, character(if (eclipse) 6L else 4L))
    stringMatrix(nm, if (eclipse) c("Name", "Data Class", "Storage Mode", "Extent", "Object Size", "Date")
                     else c("Data Class", "Storage Mode", "Length", "Dimension"), t(info))
}

# The cells of a data frame, matrix or vector as text (justify as format's; "none" pads no text).
javaGuiStringMatrix <- function(x, justify = "left")
{
    if (!is.data.frame(x)) x <- as.data.frame(x)
    cells <- vapply(x, function(col) format(col, justify = justify), character(nrow(x)))
    stringMatrix(row.names(x), names(x), cells)
}

# Names of the objects of a class in the working data.
javaGuiObjects <- function(class, inherits = TRUE)
{
    nm <- ls(globalenv())
    keep <- vapply(nm, function(n) {
        x <- get(n, envir = globalenv())
        if (inherits) inherits(x, class) else class(x)[1L] == class
    }, logical(1L))
    nm[keep]
}

# The GUI's options: names, then values.
guiOptions <- new.env()
assign("options", c(textOutputWindow = "Report Window", echoCommand = "T", new.graphsheet = "T"),
       envir = guiOptions)

javaGuiGetOptions <- function(includeNames = TRUE)
{
    o <- get("options", envir = guiOptions)
    if (includeNames) c(names(o), unname(o)) else unname(o)
}

# Sets options from a named list; returns the old values as a list. notifyGui tells the GUI's
# option table (SplusOptionsManager) of the change.
javaGuiSetOptions <- function(opts, notifyGui = TRUE)
{
    o <- get("options", envir = guiOptions)
    old <- as.list(o[intersect(names(opts), names(o))])
    for (n in names(opts)) {
        o[[n]] <- as.character(opts[[n]])
        if (notifyGui) .Call("sjava_option_changed", n, o[[n]], PACKAGE = "(embedding)")
    }
    assign("options", o, envir = guiOptions)
    invisible(old)
}

javaGuiAboutInfo <- function()
    paste0("S language engine: ", R.version.string, "\n",
           "Platform: ", R.version$platform, "\n",
           "Home: ", Sys.getenv("SHOME"))

getenv <- function(var) Sys.getenv(var)

mkdir <- function(dir) dir.create(dir)

# 0 for each file renamed, as the callers test it.
rename.files <- function(from, to) ifelse(file.rename(from, to), 0L, 1L)

seriesData <- function(x) as.data.frame(x)

# is.bdObject and bd.data.viewer are left undefined: the data viewer's query sends every existing
# object to the big-data viewer once is.bdObject exists, and this engine has no big-data objects.
