# Stand-in for the S engine's menu library (stubs/engine, PLAN section 4): the menu* functions that
# the statistics and graph dialogs call (SplusFunctionInfo builds "name <- menuXxx(arg = value, ...)").
# Each prints the call it received with its arguments evaluated and returns those values; the
# functions whose purpose is a plot also draw it with R's plotting function of that purpose on the
# current device.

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

# The statistics functions, each printing its call.
for (f in c("menuAgnes", "menuAnova", "menuAov", "menuArima", "menuBinom", "menuBinomPower",
            "menuBinomialGlm", "menuBootstrap", "menuCensorReg", "menuChisq", "menuChisqGof", "menuCor",
            "menuCoxph", "menuCrosstabs", "menuDaisy", "menuDescribe", "menuDiana", "menuDiscrim",
            "menuFacDesign", "menuFactanal", "menuFanny", "menuFisher", "menuFriedman", "menuGam",
            "menuGlm", "menuGls", "menuGnls", "menuJackknife", "menuKmeans", "menuKruskal", "menuKsGof1",
            "menuKsGof2", "menuLm", "menuLmRobMM", "menuLme", "menuLoess", "menuLtsreg", "menuManova",
            "menuMantelHaen", "menuMcnemar", "menuMona", "menuMulticomp", "menuNlme", "menuNls",
            "menuNormalPower", "menuOaDesign", "menuOneway", "menuPam", "menuPoissonGlm",
            "menuPrincomp", "menuProbitGlm", "menuProp", "menuQccCounts", "menuQccGrouped",
            "menuQccUngrouped", "menuRaov", "menuStep", "menuSurvReg", "menuSurvfit", "menuTTest1",
            "menuTTest2", "menuTree", "menuTreeTools", "menuWilcoxTest1", "menuWilcoxTest2"))
    assign(f, function(...) .menuCall(sys.call(), parent.frame()))
rm(f)
