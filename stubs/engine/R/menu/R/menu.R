# Stand-in for the S engine's menu library: the menu* functions that
# the statistics and graph dialogs call (SplusFunctionInfo builds "name <- menuXxx(arg = value, ...)").
# The statistics functions compute what their dialog asks for with R's function of that purpose
# and return the fit or test; the graph functions (plots.R) print the call they received with its
# arguments evaluated and draw with R's plotting function of that purpose on the current device.

# The arguments of call, evaluated in envir: data (and data.x) first, subset within the data's
# columns, any other argument in envir or else within the data's columns.
.menuArgs <- function(call, envir)
{
    args <- as.list(call)[-1L]
    if (!length(args)) return(list())
    nm <- names(args)
    if (is.null(nm) || any(nm == "")) stop("every argument of a menu function is named")
    data <- NULL
    for (d in intersect(c("data", "data.x"), nm)) data <- eval(args[[d]], envir)
    lapply(setNames(nm, nm), function(n) {
        a <- args[[n]]
        if (n == "subset" && is.data.frame(data)) return(eval(a, data, envir))
        tryCatch(eval(a, envir), error = function(e) {
            if (is.data.frame(data)) eval(a, data, envir) else stop(e)
        })
    })
}

.menuShow <- function(call, vals)
{
    cat("Call:", deparse(call, width.cutoff = 500L), sep = "\n")
    if (length(vals)) cat("Arguments evaluated:\n")
    for (n in names(vals)) {
        v <- vals[[n]]
        text <- if (is.data.frame(v))
            sprintf("data frame, %d rows: %s", nrow(v), paste(names(v), collapse = ", "))
        else paste(deparse(v, width.cutoff = 500L), collapse = " ")
        if (nchar(text) > 200L) text <- paste(capture.output(str(v, vec.len = 3L, give.attr = FALSE)),
                                              collapse = " ")
        cat("  ", n, " = ", text, "\n", sep = "")
    }
}

# Prints the call and returns its evaluated arguments, invisibly (what "name <- menuXxx(...)" saves).
.menuCall <- function(call, envir)
{
    vals <- .menuArgs(call, envir)
    .menuShow(call, vals)
    invisible(vals)
}

# The statistics functions (stats.R, models.R, multivariate.R, quality.R) compute with R's function
# of their purpose. They don't print their call: Options > Dialog Options > Echo Dialog Command does.
# Each reads its arguments from .menuArgs' environment, so that a$print.short cannot match
# "print.short.p" partly.

# fun (a name or a call such as quote(MASS::lqs)) called in envir with the dialog's own expressions
# for args (fun's argument names, each named by the dialog's where the two differ, as in
# c("formula", datavec = "x")) and the values of extra: R's fitting functions then evaluate weights
# and subset within the data, and the fit's printed call reads as the dialog sent it.
.menuRun <- function(fun, call, envir, args, extra = list())
{
    given <- as.list(call)[-1L]
    from <- if (is.null(names(args))) args else ifelse(names(args) == "", args, names(args))
    keep <- from %in% names(given)
    if (is.character(fun)) fun <- as.name(fun)
    eval(as.call(c(fun, setNames(given[from[keep]], unname(args[keep])), extra)), envir)
}

# The na.action that the dialog's "Omit Rows with Missing Values" asks for.
.menuNa <- function(a)
    if (isFALSE(a$na.omit.p)) quote(na.fail) else quote(na.omit)

# The printed results the Results page asks for.
.menuPrintFit <- function(fit, a)
{
    if (isTRUE(a$print.short.p) || isTRUE(a$print.short)) print(fit)
    if (isTRUE(a$print.long.p) || isTRUE(a$print.long))
        print(if (isTRUE(a$print.correlation.p)) summary(fit, correlation = TRUE) else summary(fit))
    if (isTRUE(a$print.anova.p)) print(anova(fit))
    if (isTRUE(a$print.intervals.p)) print(nlme::intervals(fit))
}

# The diagnostic plots the Plot page asks for, each on a page of the current device; id.n points
# with the largest residuals are labelled.
.menuPlotFit <- function(fit, a)
{
    f <- fitted(fit)
    r <- residuals(fit)
    y <- f + residuals(fit, type = "response")
    id <- function(x, y) {
        i <- order(-abs(r))[seq_len(min(.menuNum(a$id.n, 0), length(r)))]
        if (length(i)) text(x[i], y[i], names(r)[i], pos = 4, cex = 0.8)
    }
    smooth <- function(x, y) if (!isFALSE(a$smooths.p) && !isFALSE(a$smooth)) lines(lowess(x, y), lty = 2)
    if (isTRUE(a$plotResidVsFit.p)) {
        plot(f, r, xlab = "Fitted Values", ylab = "Residuals")
        abline(h = 0, lty = 3); smooth(f, r); id(f, r)
    }
    if (isTRUE(a$plotSqrtAbsResid.p)) {
        plot(f, sqrt(abs(r)), xlab = "Fitted Values", ylab = "sqrt(abs(Residuals))")
        smooth(f, sqrt(abs(r))); id(f, sqrt(abs(r)))
    }
    if (isTRUE(a$plotResponseVsFit.p)) {
        plot(f, y, xlab = "Fitted Values", ylab = "Response")
        abline(0, 1, lty = 3); smooth(f, y); id(f, y)
    }
    if (isTRUE(a$plotQQ.p)) {
        q <- qqnorm(r, ylab = "Residuals"); qqline(r, lty = 3); id(q$x, q$y)
    }
    if (isTRUE(a$plotRFSpread.p)) {
        old <- par(mfrow = c(1, 2)); on.exit(par(old))
        lim <- range(f - mean(f), r)
        plot(ppoints(length(f)), sort(f - mean(f)), ylim = lim, xlab = "f-value", ylab = "Fitted Values")
        plot(ppoints(length(r)), sort(r), ylim = lim, xlab = "f-value", ylab = "Residuals")
        par(old); on.exit()
    }
    if (isTRUE(a$plotCooks.p)) {
        plot(cooks.distance(fit), type = "h", ylab = "Cook's Distance")
    }
    if (isTRUE(a$plotPartialResid.p))
        termplot(fit, partial.resid = TRUE, smooth = if (!isFALSE(a$smooths.p)) panel.smooth,
                 rug = isTRUE(a$rugplot.p), ask = FALSE)
    if (isTRUE(a$plotPartialFit.p))
        termplot(fit, rug = isTRUE(a$rugplotPartialResid.p), ask = FALSE)
}

# The columns of matrix m as a list of vectors named by its rows (for .menuSave).
.menuColumns <- function(m)
    lapply(setNames(seq_len(ncol(m)), colnames(m)), function(j) setNames(m[, j], rownames(m)))

# Columns of the data set named name (made if absent), each value by its row names, a matrix's
# columns as value.column; NULLs (values the dialog did not ask for) are left out.
.menuSave <- function(name, values)
{
    values <- Filter(Negate(is.null), do.call(c, lapply(names(values), function(n) {
        v <- values[[n]]
        if (is.matrix(v)) setNames(.menuColumns(v), paste(n, colnames(v), sep = ".")) else setNames(list(v), n)
    })))
    if (is.null(name) || !nzchar(name) || !length(values)) return(invisible(NULL))
    d <- if (exists(name, envir = globalenv())) get(name, envir = globalenv())
    for (n in names(values)) {
        v <- values[[n]]
        rows <- if (is.null(names(v))) seq_along(v) else names(v)
        if (!is.data.frame(d)) d <- data.frame(row.names = rows)
        d[rows, n] <- unname(v)
    }
    assign(name, d, envir = globalenv())
    cat("Saved in ", name, ": ", paste(names(values), collapse = ", "), "\n", sep = "")
}
