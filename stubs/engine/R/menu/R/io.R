# Stand-in for the S engine's menu library: File > Import Data
# and File > Export Data. Of the dialogs' file formats, this engine reads and writes the ASCII ones
# (delimited text, e.g. CSV), first line the column names.

# The dialogs' delimiter: "" is white space.
.menuSep <- function(delimiter)
    switch(if (is.null(delimiter)) "" else delimiter, "<SPACE>" = " ", "<TAB>" = "\t", delimiter)

.menuAscii <- function(type)
    if (!identical(type, "ASCII"))
        stop("file format ", type, " is not one this engine reads or writes: ASCII (text) files only",
             call. = FALSE)

# Keep or drop columns, then keep the rows for which filter (S code as text) is true.
.menuSelect <- function(d, keep, drop, filter)
{
    if (!is.null(keep)) d <- d[unlist(keep)]
    if (!is.null(drop)) d <- d[setdiff(names(d), unlist(drop))]
    if (!is.null(filter)) d <- d[which(eval(parse(text = filter)[[1L]], d, globalenv())), , drop = FALSE]
    d
}

menuImportData <- function(...)
{
    a <- as.environment(.menuCall(sys.call(), parent.frame()))
    .menuAscii(a$type)
    rn <- a$rowNamesCol
    if (!is.null(rn) && !is.na(suppressWarnings(as.numeric(rn)))) rn <- as.numeric(rn)
    d <- read.table(a$file, header = TRUE, sep = .menuSep(a$delimiter), row.names = rn,
                    stringsAsFactors = FALSE, comment.char = "")
    if (!isFALSE(a$stringsAsFactors))
        for (n in names(d)[vapply(d, is.character, logical(1L))])
            d[[n]] <- factor(d[[n]], levels = if (isFALSE(a$sortFactorLevels)) unique(d[[n]]) else sort(unique(d[[n]])))
    d <- .menuSelect(d, a$keep, a$drop, a$filter)
    assign(a$save.name, d, envir = globalenv())
    cat(sprintf("%s: %d rows, %d columns read from %s\n", a$save.name, nrow(d), ncol(d), a$file))
    invisible(d)
}

menuExportData <- function(...)
{
    a <- as.environment(.menuCall(sys.call(), parent.frame()))
    .menuAscii(a$type)
    d <- .menuSelect(as.data.frame(a$data), a$keep, a$drop, a$filter)
    rows <- !isFALSE(a$rowNames)
    cols <- !isFALSE(a$colNames)
    sep <- .menuSep(a$delimiter)
    write.table(d, a$file, sep = if (sep == "") " " else sep, quote = !isFALSE(a$quote), row.names = rows,
                col.names = if (cols && rows) NA else cols)
    cat(sprintf("%d rows, %d columns written to %s\n", nrow(d), ncol(d), a$file))
    invisible(NULL)
}
