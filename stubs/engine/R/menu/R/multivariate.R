# Stand-in for the S engine's menu library: clustering,
# dissimilarities, principal components, factor and discriminant analysis, computed with the
# cluster and MASS packages and R's stats on the dialog's data and columns.

# fun called on x and the other arguments given (NULLs left out), their values written into the
# call so that the fit prints a short call.
.menuCallOn <- function(fun, x, ...)
    eval(as.call(c(fun, list(x = quote(x)), Filter(Negate(is.null), list(...)))), list(x = x))

# What a cluster dialog clusters: the saved dissimilarity object (diss = T), else the chosen
# columns of the rows kept.
.menuClusterInput <- function(a)
{
    if (isTRUE(a$diss)) return(a$obj.diss)
    d <- .menuData(a)
    v <- .menuCols(a$variables)
    if (length(v)) d[v] else d
}

# The cluster dialogs' results: printed output, plots and the saved memberships cl.
.menuClusterOut <- function(fit, a, cl)
{
    if (identical(a$print.type, "Short")) print(fit)
    if (identical(a$print.type, "Long")) print(summary(fit))
    if (isTRUE(a$pltree.p)) cluster::pltree(fit)
    if (isTRUE(a$plot.p)) if (inherits(fit, "mona")) plot(fit) else plot(fit, which.plots = 1L)
    if (isTRUE(a$clusplot.p)) cluster::clusplot(fit)
    if (isTRUE(a$silplot.p)) plot(cluster::silhouette(fit))
    if (isTRUE(a$save.cluster.p)) .menuSave(a$save.name, list(cluster = cl))
    invisible(fit)
}

menuAgnes <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    fit <- .menuCallOn(quote(cluster::agnes), .menuClusterInput(a), diss = isTRUE(a$diss),
                       metric = a$metric, stand = isTRUE(a$stand), method = a$method,
                       keep.diss = !isFALSE(a$save.diss), keep.data = !isFALSE(a$save.x) && !isTRUE(a$diss))
    .menuClusterOut(fit, a, cutree(as.hclust(fit), .menuNum(a$save.num.groups, 2)))
}

menuDiana <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    fit <- .menuCallOn(quote(cluster::diana), .menuClusterInput(a), diss = isTRUE(a$diss),
                       metric = a$metric, stand = isTRUE(a$stand),
                       keep.diss = !isFALSE(a$save.diss), keep.data = !isFALSE(a$save.x) && !isTRUE(a$diss))
    .menuClusterOut(fit, a, cutree(as.hclust(fit), .menuNum(a$save.num.group, 2)))
}

menuFanny <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    fit <- .menuCallOn(quote(cluster::fanny), .menuClusterInput(a), k = .menuNum(a$k, 5),
                       diss = isTRUE(a$diss), metric = a$metric, stand = isTRUE(a$stand),
                       keep.diss = !isFALSE(a$save.diss), keep.data = !isFALSE(a$save.x) && !isTRUE(a$diss))
    .menuClusterOut(fit, a, fit$clustering)
}

# Partitioning around medoids; the large data algorithm is clara (on data, not dissimilarities).
menuPam <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    fit <- if (isTRUE(a$large.data))
        .menuCallOn(quote(cluster::clara), .menuClusterInput(a), k = .menuNum(a$k, 5),
                    metric = a$metric, stand = isTRUE(a$stand), samples = .menuNum(a$samples, 5),
                    keep.data = !isFALSE(a$save.x) && !isTRUE(a$diss))
    else .menuCallOn(quote(cluster::pam), .menuClusterInput(a), k = .menuNum(a$k, 5),
                     diss = isTRUE(a$diss), metric = a$metric, stand = isTRUE(a$stand),
                     keep.diss = !isFALSE(a$save.diss), keep.data = !isFALSE(a$save.x) && !isTRUE(a$diss))
    .menuClusterOut(fit, a, fit$clustering)
}

menuMona <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    .menuClusterOut(.menuCallOn(quote(cluster::mona), .menuClusterInput(a)), a, NULL)
}

# The dissimilarities, which "name <- menuDaisy(...)" saves for the cluster dialogs.
menuDaisy <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    type <- lapply(list(ordratio = a$ordratio.list, logratio = a$logratio.list, asymm = a$asymm.list),
                   .menuCols)
    d <- .menuCallOn(quote(cluster::daisy), .menuClusterInput(a), metric = a$metric,
                     stand = isTRUE(a$stand), type = Filter(length, type))
    print(summary(d))
    invisible(d)
}

menuKmeans <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    fit <- .menuCallOn(quote(stats::kmeans), .menuClusterInput(a), centers = .menuNum(a$centers, 5),
                       iter.max = .menuNum(a$iter, 10))
    if (identical(a$print.type, "Short")) print(fit[c("size", "centers")])
    if (identical(a$print.type, "Long")) print(fit)
    if (isTRUE(a$save.cluster.p)) .menuSave(a$save.name, list(cluster = fit$cluster))
    invisible(fit)
}

# The printed results and plots that the principal components and factor analysis dialogs share.
.menuMvOut <- function(fit, a, importance)
{
    L <- loadings(fit)
    if (isTRUE(a$print.short)) print(fit)
    if (isTRUE(a$print.importance)) print(importance)
    if (isTRUE(a$print.loadings)) print(L, cutoff = .menuNum(a$cutoff.loadings, 0.1))
    if (isTRUE(a$plot.screeplot)) screeplot(fit)
    if (isTRUE(a$plot.loadings)) {
        old <- par(mfrow = n2mfrow(ncol(L))); on.exit(par(old))
        for (j in seq_len(ncol(L))) barplot(L[, j], main = colnames(L)[j], las = 2)
        par(old); on.exit()
    }
    ch <- if (is.null(a$plot.biplot.choices)) 1:2 else a$plot.biplot.choices
    if (isTRUE(a$plot.biplot))
        if (inherits(fit, "princomp")) biplot(fit, choices = ch) else biplot(fit$scores[, ch], L[, ch])
}

menuPrincomp <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    cor <- identical(a$cor, "Correlation")
    fit <- if (!is.null(a$covlist))
        .menuRun("princomp", sys.call(), parent.frame(), c(covlist = "covmat"), list(cor = cor))
    else .menuRun("princomp", sys.call(), parent.frame(), c(x = "formula", "data"),
                  list(cor = cor, scores = !isFALSE(a$scores), na.action = .menuNa(list(na.omit.p = a$na.action))))
    .menuMvOut(fit, a, summary(fit))
    if (isTRUE(a$predict.p))
        .menuSave(a$save.name, .menuColumns(if (is.null(a$newdata)) fit$scores else predict(fit, a$newdata)))
    invisible(fit)
}

# The rotation matrix of the orthomax criterion with weight gamma (0 quartimax, 1 varimax,
# factors/2 equamax) for loadings L, normalized as stats::varimax does.
.menuOrthomax <- function(L, gamma, eps = 1e-5)
{
    x <- L / sqrt(rowSums(L^2))
    TT <- diag(ncol(x))
    d <- 0
    for (i in 1:1000) {
        z <- x %*% TT
        s <- La.svd(crossprod(x, z^3 - z %*% diag(gamma * colSums(z^2) / nrow(x), ncol(z))))
        TT <- s$u %*% s$vt
        if (sum(s$d) < d * (1 + eps)) break
        d <- sum(s$d)
    }
    TT
}

# Factor scores of the new data by factanal's formulas (regression or Bartlett), the new data
# standardized with the means and standard deviations of the data fitted.
.menuFactorScores <- function(fit, a)
{
    mt <- delete.response(terms(a$x, data = a$data))
    attr(mt, "intercept") <- 0L
    ref <- model.matrix(mt, model.frame(mt, .menuData(a)))
    z <- scale(model.matrix(mt, model.frame(mt, a$newdata)), colMeans(ref), apply(ref, 2L, sd))
    L <- unclass(fit$loadings)
    if (identical(a$type, "weighted.ls")) {
        d <- t(L / fit$uniquenesses)
        return(t(solve(d %*% L, d %*% t(z))))
    }
    sc <- z %*% solve(fit$correlation, L)
    if (is.null(Phi <- attr(fit$loadings, "covariance"))) sc else sc %*% Phi
}

# Factor analysis by maximum likelihood (factanal). Of the rotations R lacks, the orthomax family
# is computed here; the oblique ones need package GPArotation.
menuFactanal <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    rot <- if (is.null(a$rotation)) "varimax" else a$rotation
    k <- .menuNum(a$factors, 1)
    own <- !rot %in% c("varimax", "promax", "none")
    if (identical(a$method, "principal"))
        message("The principal factor method is not available: maximum likelihood is used")
    if (own && !rot %in% c("quartimax", "equamax", "parsimax", "orthomax"))
        message("Rotation \"", rot, "\" needs package GPArotation: the loadings are not rotated")
    extra <- Filter(Negate(is.null), list(
        factors = k, rotation = if (own) "none" else rot,
        scores = if (isFALSE(a$scores) || !is.null(a$covlist)) "none"
                 else if (identical(a$type, "weighted.ls")) "Bartlett" else "regression",
        start = unlist(a$start),
        control = list(opt = list(maxit = .menuNum(a$iter.max, 100)), lower = .menuNum(a$unique.tol, 0.005))))
    fit <- if (!is.null(a$covlist)) .menuRun("factanal", sys.call(), parent.frame(), c(covlist = "covmat"), extra)
    else .menuRun("factanal", sys.call(), parent.frame(), c("x", "data", "subset"),
                  c(extra, na.action = .menuNa(list(na.omit.p = a$na.action))))
    L <- unclass(fit$loadings)
    p <- nrow(L)
    gamma <- c(quartimax = 0, equamax = k / 2, parsimax = p * (k - 1) / (p + k - 2), orthomax = 1)[rot]
    if (!is.na(gamma) && k > 1) {
        TT <- .menuOrthomax(L, gamma)
        fit$loadings[] <- L %*% TT
        if (!is.null(fit$scores)) fit$scores[] <- fit$scores %*% TT
        fit$rotmat <- TT
        fit$call$rotation <- rot
    }
    vx <- colSums(unclass(fit$loadings)^2)
    .menuMvOut(fit, a, rbind("SS loadings" = vx, "Proportion Var" = vx / p, "Cumulative Var" = cumsum(vx / p)))
    if (isTRUE(a$predict.p))
        .menuSave(a$save.name, .menuColumns(if (is.null(a$newdata)) fit$scores else .menuFactorScores(fit, a)))
    invisible(fit)
}

# Discriminant analysis: MASS::lda for a covariance common to the groups, MASS::qda for covariances
# that differ by group; the classification tables of the fit (plug-in) and of leave-one-out
# cross-validation, and the predictions saved in predResult.
menuDiscrim <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    hetero <- a$cov.structure %in% c("heteroscedastic", "proportional", "group spherical",
                                     "common principal component")
    fun <- if (hetero) quote(MASS::qda) else quote(MASS::lda)
    extra <- list(na.action = .menuNa(list(na.omit.p = a$naOmit)))
    fit <- .menuRun(fun, sys.call(), parent.frame(), c("formula", "data", "subset"), extra)
    if (identical(a$prior, "uniform")) {
        extra$prior <- bquote(rep(1 / .(length(fit$lev)), .(length(fit$lev))))
        fit <- .menuRun(fun, sys.call(), parent.frame(), c("formula", "data", "subset"), extra)
    }
    g <- model.response(model.frame(fit))
    classTable <- function(p, title) {
        cat("\n", title, " classification table:\n", sep = "")
        print(table(Group = g, Predicted = p$class))
        cat("Error rate:", format(mean(as.character(p$class) != as.character(g))), "\n")
    }
    if (isTRUE(a$printShort) || isTRUE(a$printLong)) print(fit)
    if (isTRUE(a$printLong)) classTable(predict(fit), "Plug-in")
    cv <- if (isTRUE(a$crossValidate))
        .menuRun(fun, sys.call(), parent.frame(), c("formula", "data", "subset"), c(extra, CV = TRUE))
    if (!is.null(cv)) classTable(cv, "Cross-validated")
    if (isTRUE(a$doPlots)) {
        if (hetero) {
            mf <- model.frame(fit)
            pairs(mf[-1L], col = as.integer(as.factor(g)), main = "Groups")
        } else plot(fit)
    }
    cols <- function(p, n) {
        rows <- rownames(p$posterior)
        c(setNames(list(setNames(as.character(p$class), rows)), n),
          setNames(.menuColumns(p$posterior), paste(n, colnames(p$posterior), sep = ".")))
    }
    .menuSave(a$predResult, c(if (isTRUE(a$plugIn)) cols(predict(fit), "plugIn"),
                              if (isTRUE(a$predictive)) cols(predict(fit, method = "predictive"), "predictive"),
                              if (isTRUE(a$unbiased)) cols(predict(fit, method = "debiased"), "unbiased"),
                              if (!is.null(cv)) cols(cv, "crossValidate")))
    invisible(fit)
}
