# Stand-in for the S engine's menu library: mixed-effects and
# generalized least squares models (nlme's lme, nlme, gls and gnls) on the dialog's data, formulas,
# variance and correlation structures, subset and options.

menuLme <- function(...)
    .menuMixed("lme", c("fixed", "data", "random", "correlation", "weights", "subset", "method", "control"),
               sys.call(), parent.frame())

menuNlme <- function(...)
    .menuMixed("nlme", c("model", "data", "fixed", "random", "correlation", "weights", "subset", "method",
                         "control"), sys.call(), parent.frame())

menuGls <- function(...)
    .menuMixed("gls", c("model", "data", "correlation", "weights", "subset", "method", "control"),
               sys.call(), parent.frame())

menuGnls <- function(...)
    .menuMixed("gnls", c("model", "data", "correlation", "weights", "subset", "control"),
               sys.call(), parent.frame())

# envir below nlme's fitting functions and its correlation, variance and pdMat constructors, so
# that the dialog's expressions (weights = varPower(), correlation = corAR1(form = ~ 1 | g)) work.
.menuNlmeEnv <- function(envir)
{
    ns <- asNamespace("nlme")
    list2env(mget(grep("^(cor|var|pd)[A-Z]|^(lme|nlme|gls|gnls)$", getNamespaceExports(ns), value = TRUE),
                  envir = ns), parent = envir)
}

# A level combo box's value (list(1)), or NULL.
.menuLevel <- function(v)
    if (length(v)) as.numeric(unlist(v))[1L]

# Augmented predictions with the arguments of the Plot page (prefix "plotAug") or the Predict page
# ("augPred"), over the rows fitted; the primary covariate defaults to the model's first one.
.menuAugPred <- function(fit, a, prefix)
{
    v <- function(n) a[[paste0(prefix, n)]]
    fit$call$data <- nlme::getData(fit)
    fit$call$subset <- NULL
    primary <- if (is.null(v("Primary")))
        intersect(all.vars(formula(fit)[[3L]]), names(nlme::getData(fit)))[1L] else v("Primary")
    args <- list(fit, primary = reformulate(primary),
                 minimum = .menuNum(v("Min")), maximum = .menuNum(v("Max")), length.out = .menuNum(v("Length")),
                 level = if (inherits(fit, "lme")) .menuLevel(v("Level")))
    do.call(nlme::augPred, Filter(Negate(is.null), args))
}

# The fit of fun (lme, nlme, gls or gnls) with the dialog's args; printed, plotted, saved and
# predicted as the Results, Plot and Predict pages ask.
.menuMixed <- function(fun, args, call, envir)
{
    envir <- .menuNlmeEnv(envir)
    a <- as.environment(.menuArgs(call, envir))
    extra <- list(na.action = .menuNa(a))
    if (!is.null(a$start)) extra$start <- unlist(a$start)
    fit <- .menuRun(fun, call, envir, args, extra)
    .menuPrintFit(fit, a)
    .menuPlotFit(fit, a)
    if (isTRUE(a$plotAugPred.p)) print(plot(.menuAugPred(fit, a, "plotAug")))
    if (isTRUE(a$plotAcf.p)) print(plot(nlme::ACF(fit, resType = "normalized"), alpha = 0.05))
    if (isTRUE(a$plotVariogram.p))
        print(plot(if (is.null(a$plotVariogramFormula)) nlme::Variogram(fit)
                   else nlme::Variogram(fit, form = a$plotVariogramFormula)))
    if (inherits(fit, "lme")) {
        lev <- .menuLevel(a$plotRandomEffectsLevel)
        re <- if (is.null(lev)) nlme::ranef(fit) else nlme::ranef(fit, level = lev)
        if (isTRUE(a$plotRandomEffectsDot.p)) print(plot(re))
        if (isTRUE(a$plotRandomEffectsScatter.p))
            if (ncol(re) > 1L) pairs(re) else plot(re[[1L]], xlab = "Group", ylab = names(re))
        if (isTRUE(a$plotRandomEffectsQQ.p)) print(qqnorm(fit, ~ ranef(.)))
    }
    if (isTRUE(a$plotFormula.p))
        print(plot(fit, as.formula(a$plotFormulaString), grid = isTRUE(a$plotGrid.p)))
    rows <- rownames(nlme::getData(fit))
    lv <- if (inherits(fit, "lme") && !is.null(.menuLevel(a$save.level))) list(level = .menuLevel(a$save.level))
    value <- function(flag, f, ...)
        if (isTRUE(a[[flag]])) setNames(as.vector(do.call(f, c(list(fit, ...), lv))), rows)
    .menuSave(a$save.name, list(fit = value("save.fit.p", fitted),
                                pearson = value("save.pearson.p", residuals, type = "pearson"),
                                normalized = value("save.normalized.p", residuals, type = "normalized"),
                                response = value("save.response.p", residuals, type = "response")))
    if (isTRUE(a$predict.p)) {
        nd <- a$predNewdata
        p <- do.call(predict, Filter(Negate(is.null), list(fit, newdata = nd,
                     level = if (inherits(fit, "lme")) .menuLevel(a$predLevel))))
        .menuSave(a$predName, list(pred = setNames(as.vector(p), if (is.null(nd)) rows else rownames(nd))))
    }
    if (isTRUE(a$augPred.p)) .menuSave(a$augPredName, lapply(.menuAugPred(fit, a, "augPred"), as.vector))
    invisible(fit)
}
