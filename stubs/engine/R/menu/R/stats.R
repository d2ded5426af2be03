# Stand-in for the S engine's menu library: the summaries,
# tests, tables and power calculations of the Statistics menu, computed with R's function of that
# purpose on the dialog's data and columns.

# The dialog's expressions for args (e.g. the column names), joined by sep: a test's data name.
.menuLabel <- function(call, args, sep = " and ")
    paste(vapply(args, function(n) paste(deparse(call[[n]]), collapse = ""), ""), collapse = sep)

# fun (as written, or its name) called on the values given, unnamed ones as x, y, z, so that R's
# messages quote no data; NULLs (arguments the dialog did not send) are left to its defaults.
.menuDo <- function(fun, ...)
{
    f <- substitute(fun)
    if (!is.name(f)) f <- as.name(fun)
    args <- Filter(Negate(is.null), list(...))
    tag <- if (is.null(names(args))) character(length(args)) else names(args)
    sym <- tag
    sym[tag == ""] <- c("x", "y", "z")[seq_len(sum(tag == ""))]
    eval(as.call(c(f, setNames(lapply(sym, as.name), tag))), list2env(setNames(args, sym), parent = parent.frame()))
}

# The test result r with its data named as the dialog chose them, printed if asked, returned invisibly.
.menuTestOut <- function(r, a, data.name)
{
    r$data.name <- data.name
    if (isTRUE(a$print.object.p) || isTRUE(a$print.p)) print(r)
    invisible(r)
}

# The distribution the dialog chose: its distribution function's name and the parameters given.
.menuDistCdf <- function(a)
{
    p <- function(...) Filter(Negate(is.null), list(...))
    switch(if (is.null(a$distribution)) "normal" else a$distribution,
           beta = list("pbeta", p(shape1 = a$shape1, shape2 = a$shape2)),
           binomial = list("pbinom", p(size = a$size, prob = a$prob)),
           cauchy = list("pcauchy", p(location = a$location, scale = a$scale)),
           chisquare = list("pchisq", p(df = a$df1)),
           exponential = list("pexp", p(rate = if (!is.null(a$mean)) 1 / a$mean)),
           f = list("pf", p(df1 = a$df1, df2 = a$df2)),
           gamma = list("pgamma", p(shape = a$shape1)),
           geometric = list("pgeom", p(prob = a$prob)),
           hypergeometric = list("phyper", p(m = a$m, n = a$nhyper, k = a$size)),
           lognormal = list("plnorm", p(meanlog = a$mean, sdlog = a$sd)),
           logistic = list("plogis", p(location = a$location, scale = a$scale)),
           negbinomial = list("pnbinom", p(size = a$k, prob = a$prob)),
           normal = list("pnorm", p(mean = a$mean, sd = a$sd)),
           poisson = list("ppois", p(lambda = a$mean)),
           t = list("pt", p(df = a$df1)),
           uniform = list("punif", p(min = a$min, max = a$max)),
           weibull = list("pweibull", p(shape = a$shape1, scale = a$scale)))
}

# The contingency table that the data set is (its numeric columns), or x by y.
.menuContingency <- function(a)
{
    if (!isTRUE(a$is.table)) return(table(a$x, a$y))
    d <- a$data
    if (is.data.frame(d)) d <- as.matrix(d[vapply(d, is.numeric, NA)])
    d
}

# The statistics the Statistics page asks for, of each numeric column of d (a column each), and the
# counts of each other column's values if categorical variables are summarized too.
.menuStatsOf <- function(d, a)
{
    one <- function(x) {
        v <- x[!is.na(x)]
        n <- length(v); m <- mean(v); s <- sd(v)
        h <- qt((1 + .menuNum(a$conf.level.mean, 0.95)) / 2, n - 1) * s / sqrt(n)
        mom <- function(k) mean((v - m)^k)
        c(Mean = m, "Std Err Mean" = s / sqrt(n), "LCL Mean" = m - h, "UCL Mean" = m + h,
          setNames(quantile(v, c(0, 0.25, 0.5, 0.75, 1), names = FALSE), c("Min", "1st Qu.", "Median", "3rd Qu.", "Max")),
          Variance = s^2, "Std Dev." = s, Skewness = mom(3) / mom(2)^1.5, Kurtosis = mom(4) / mom(2)^2 - 3,
          "Total N" = length(x), "NA's" = length(x) - n, Sum = sum(v))
    }
    flags <- c("mean.p", "se.mean.p", "conf.lim.mean.p", "conf.lim.mean.p", "min.p", "first.quant.p", "median.p",
               "third.quant.p", "max.p", "var.p", "stdev.p", "skewness.p", "kurtosis.p", "nobs.p", "valid.n.p", "sum.p")
    keep <- vapply(flags, function(f) isTRUE(a[[f]]), NA)
    num <- vapply(d, is.numeric, NA)
    out <- if (any(num) && any(keep)) list(statistics = do.call(cbind, lapply(d[num], function(x) one(x)[keep])))
    if (isTRUE(a$factors.too.p))
        out <- c(out, lapply(d[!num], function(x) table(x, useNA = "ifany", dnn = NULL)))
    out
}

menuDescribe <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    d <- a$data
    by <- .menuCols(a$grouping.variables)
    vars <- .menuCols(a$variables)
    if (!length(vars)) vars <- setdiff(names(d), by)
    show <- function(s) for (n in names(s)) {
        if (n != "statistics") cat(n, ":\n", sep = "")
        print(s[[n]])
        cat("\n")
    }
    if (!length(by)) {
        res <- .menuStatsOf(d[vars], a)
        if (isTRUE(a$print.p)) show(res)
        return(invisible(res))
    }
    g <- lapply(d[by], function(x) {
        if (is.numeric(x) && length(unique(x)) > .menuNum(a$max.numeric.levels, 10))
            cut(x, .menuNum(a$nbins, 4), include.lowest = TRUE)
        else x
    })
    res <- lapply(split(d[vars], g, drop = TRUE, sep = ", "), .menuStatsOf, a = a)
    if (isTRUE(a$print.p)) for (n in names(res)) {
        cat(paste(by, collapse = ", "), " = ", n, "\n", sep = "")
        show(res[[n]])
    }
    invisible(res)
}

# Correlations or covariances of the columns; with trim, each column is centred at its trimmed mean.
menuCor <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    vars <- .menuCols(a$variables)
    x <- as.matrix(if (length(vars)) a$data[vars] else a$data[vapply(a$data, is.numeric, NA)])
    na <- if (is.null(a$na.method)) "Fail" else a$na.method
    use <- c(Fail = "all.obs", Omit = "complete.obs", Include = "everything", Available = "pairwise.complete.obs")[[na]]
    trim <- .menuNum(a$trim, 0)
    r <- if (identical(a$statistic, "Covariances")) cov(x, use = use)
    else if (trim == 0) cor(x, use = use)
    else {
        x <- switch(na, Fail = na.fail(x), Omit = na.omit(x), x)
        pair <- function(i, j) {
            ok <- if (na == "Available") !is.na(x[, i]) & !is.na(x[, j]) else TRUE
            u <- x[ok, i] - mean(x[ok, i], trim = trim)
            v <- x[ok, j] - mean(x[ok, j], trim = trim)
            sum(u * v) / sqrt(sum(u^2) * sum(v^2))
        }
        k <- seq_len(ncol(x))
        matrix(mapply(pair, row(diag(k)), col(diag(k))), length(k), dimnames = list(colnames(x), colnames(x)))
    }
    if (isTRUE(a$print.it)) print(r)
    invisible(r)
}

menuTTest1 <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    .menuTestOut(.menuDo(t.test, a$x, mu = a$mu, alternative = a$alternative, conf.level = a$conf.level),
                 a, .menuLabel(sys.call(), "x"))
}

menuTTest2 <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    x <- if (isTRUE(a$groups.p)) list(a$x ~ factor(a$y)) else list(a$x, a$y, paired = identical(a$t.paired, "Paired t"))
    r <- do.call(.menuDo, c("t.test", x, list(mu = a$mu, alternative = a$alternative, conf.level = a$conf.level,
                                             var.equal = a$var.equal)))
    .menuTestOut(r, a, .menuLabel(sys.call(), c("x", "y"), if (isTRUE(a$groups.p)) " by " else " and "))
}

menuWilcoxTest1 <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    .menuTestOut(.menuDo(wilcox.test, a$x, mu = a$mu, alternative = a$alternative, exact = a$exact, correct = a$correct),
                 a, .menuLabel(sys.call(), "x"))
}

menuWilcoxTest2 <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    x <- if (isTRUE(a$groups.p)) list(a$x ~ factor(a$y)) else list(a$x, a$y, paired = identical(a$w.paired, "Signed Rank"))
    r <- do.call(.menuDo, c("wilcox.test", x, list(mu = a$mu, alternative = a$alternative, exact = a$exact,
                                                  correct = a$correct)))
    .menuTestOut(r, a, .menuLabel(sys.call(), c("x", "y"), if (isTRUE(a$groups.p)) " by " else " and "))
}

menuKsGof1 <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    d <- .menuDistCdf(a)
    r <- do.call(.menuDo, c(list("ks.test", a$x[!is.na(a$x)], d[[1L]]), d[[2L]], list(alternative = a$alternative)))
    .menuTestOut(r, a, .menuLabel(sys.call(), "x"))
}

menuKsGof2 <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    x <- if (isTRUE(a$groups.p)) split(a$x, a$y, drop = TRUE) else list(a$x, a$y)
    .menuTestOut(.menuDo(ks.test, x[[1L]], x[[2L]]), a,
                 .menuLabel(sys.call(), c("x", "y"), if (isTRUE(a$groups.p)) " by " else " and "))
}

# Chi-square goodness of fit over classes: the cut points given, else n.classes classes equally likely
# under the distribution (or, for a discrete one, a class per observed value, the last one open).
menuChisqGof <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    x <- a$x[!is.na(a$x)]
    d <- .menuDistCdf(a)
    inner <- if (!is.null(a$cut.points)) sort(a$cut.points)
    else if (d[[1L]] %in% c("pbinom", "pgeom", "phyper", "pnbinom", "ppois")) head(sort(unique(x)), -1L)
    else {
        k <- .menuNum(a$n.classes, ceiling(2 * length(x)^0.4))
        do.call(sub("^p", "q", d[[1L]]), c(list(seq_len(k - 1L) / k), d[[2L]]))
    }
    breaks <- unique(c(-Inf, inner, Inf))
    r <- .menuDo(chisq.test, table(cut(x, breaks)), p = diff(do.call(d[[1L]], c(list(breaks), d[[2L]]))))
    r$parameter[] <- r$parameter - .menuNum(a$n.param.est, 0)
    r$p.value <- pchisq(r$statistic, r$parameter, lower.tail = FALSE)
    r$method <- paste("Chi-square Goodness of Fit Test:", a$distribution, "distribution")
    .menuTestOut(r, a, .menuLabel(sys.call(), "x"))
}

menuBinom <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    .menuTestOut(.menuDo(binom.test, x = a$x, n = a$n, p = a$p, alternative = a$alternative), a,
                 .menuLabel(sys.call(), c("x", "n")))
}

menuProp <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    r <- .menuDo(prop.test, x = a$x, n = a$n, p = a$p, alternative = a$alternative, conf.level = a$conf.level,
                 correct = a$correct)
    .menuTestOut(r, a, .menuLabel(sys.call(), c("x", "n"), " out of "))
}

menuFisher <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    .menuTestOut(.menuDo(fisher.test, .menuContingency(a)), a,
                 .menuLabel(sys.call(), if (isTRUE(a$is.table)) "data" else c("x", "y")))
}

menuChisq <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    .menuTestOut(.menuDo(chisq.test, .menuContingency(a), correct = a$correct), a,
                 .menuLabel(sys.call(), if (isTRUE(a$is.table)) "data" else c("x", "y")))
}

menuMcnemar <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    .menuTestOut(.menuDo(mcnemar.test, .menuContingency(a), correct = a$correct), a,
                 .menuLabel(sys.call(), if (isTRUE(a$is.table)) "data" else c("x", "y")))
}

menuMantelHaen <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    .menuTestOut(.menuDo(mantelhaen.test, factor(a$x), factor(a$y), factor(a$z), correct = a$correct), a,
                 .menuLabel(sys.call(), c("x", "y", "z")))
}

menuKruskal <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    .menuTestOut(.menuDo(kruskal.test, a$y, factor(a$groups)), a, .menuLabel(sys.call(), c("y", "groups"), " by "))
}

menuFriedman <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    .menuTestOut(.menuDo(friedman.test, a$y, factor(a$groups), factor(a$blocks)), a,
                 .menuLabel(sys.call(), c("y", "groups", "blocks"), ", "))
}

# The counts of the dialog's formula (counts ~ factors, or ~ . for all columns), with marginal totals,
# cell percentages (of the row, column and table) and a chi-square test of independence as asked.
menuCrosstabs <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    na <- if (is.null(a$na.action)) "Fail" else a$na.action
    tab <- .menuRun("xtabs", sys.call(), parent.frame(), c("formula", "data", "subset"),
                    list(na.action = switch(na, Omit = quote(na.omit), Include = quote(na.pass), quote(na.fail)),
                         addNA = na == "Include", drop.unused.levels = !isFALSE(a$drop.unused.levels)))
    if (isTRUE(a$print.object.p)) {
        digits <- .menuNum(a$digits, 2)
        margins <- function(t) if (isTRUE(a$marginal.totals)) addmargins(t) else t
        cat("Counts\n"); print(margins(tab)); cat("\n")
        k <- length(dim(tab))
        if (isTRUE(a$margin.p)) {
            pct <- function(t, title) { cat(title, "\n"); print(round(100 * t, digits)); cat("\n") }
            if (k > 1L) {
                pct(prop.table(tab, c(1L, seq_len(k)[-(1:2)])), "Percent of Row Total")
                pct(prop.table(tab, seq_len(k)[-1L]), "Percent of Column Total")
            }
            pct(margins(prop.table(tab)), "Percent of Table Total")
        }
        if (isTRUE(a$chi2.test) && k > 1L) print(`[<-`(summary(tab), "call", NULL))
    }
    invisible(tab)
}

menuOneway <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    cl <- sys.call()
    y <- .menuLabel(cl, "datavec"); g <- .menuLabel(cl, "groupvec")
    f <- call("~", as.name(y), as.name(g))
    fit <- aov(eval(f), data = setNames(data.frame(a$datavec, factor(a$groupvec)), c(y, g)))
    fit$call <- call("aov", f, data = cl$data)
    if (isTRUE(a$print.p)) print(summary(fit))
    invisible(fit)
}

# The inputs of a power calculation, a row per combination of the values given (or, if not expand,
# the values recycled in parallel), named as args names the dialog's; what compute.what asks for
# (the sample sizes, the power or the alternative, column alt) is NA.
.menuPowerInputs <- function(a, args, alt, what, two, expand = TRUE)
{
    args <- c(args, alpha = "alpha", power = "power", n1 = "n1", if (two) c(n2 = "n2", prop.n2 = "prop.n2"))
    skip <- switch(what, "Sample Size" = c("n1", "n2"), Power = "power", args[[alt]])
    v <- lapply(args, function(n) if (n %in% skip || is.null(a[[n]])) NA_real_ else as.numeric(unlist(a[[n]])))
    if (expand) expand.grid(v, KEEP.OUT.ATTRS = FALSE)
    else as.data.frame(lapply(v, rep_len, max(lengths(v))))
}

# n2 / n1 of a two-sample row: from n2 where given (and not computed), else prop.n2, else 1.
.menuPowerRatio <- function(r, what)
{
    if (is.null(r$n2)) 1 else if (what != "Sample Size" && !is.na(r$n2)) r$n2 / r$n1
    else if (!is.na(r$prop.n2)) r$prop.n2 else 1
}

# Sample size, power or (for an alternative above the null, below it for "less") the least difference
# of a normal-mean test with known sigma: n1 = ((z[alpha] + z[power]) * s / delta)^2,
# s = sqrt(sd1^2 + sd2^2 / (n2 / n1)) for two samples; the other tail of a two-sided test is ignored.
menuNormalPower <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    two <- identical(a$sample.type, "Two Sample")
    what <- if (is.null(a$compute.what)) "Sample Size" else a$compute.what
    type <- if (is.null(a$test.type)) "two.sided" else a$test.type
    alt <- if (two) "mean2" else "mean.alt"
    g <- .menuPowerInputs(a, if (two) c(mean1 = "mean2.null", sd1 = "sd1", mean2 = "mean2.alt", sd2 = "sd2")
                             else c(mean.null = "mean1.null", sd1 = "sd1", mean.alt = "mean1.alt"), alt, what, two)
    rows <- lapply(split(g, seq_len(nrow(g))), function(r) {
        k <- .menuPowerRatio(r, what)
        s <- if (two) sqrt(r$sd1^2 + r$sd2^2 / k) else r$sd1
        za <- qnorm(1 - r$alpha / if (type == "two.sided") 2 else 1)
        sgn <- if (type == "less") -1 else 1
        d <- if (type == "two.sided") abs(r[[alt]] - r[[1L]]) else sgn * (r[[alt]] - r[[1L]])
        switch(what,
               "Sample Size" = r$n1 <- ceiling(((za + qnorm(r$power)) * s / d)^2),
               Power = r$power <- pnorm(d * sqrt(r$n1) / s - za),
               r[[alt]] <- r[[1L]] + sgn * (za + qnorm(r$power)) * s / sqrt(r$n1))
        r$delta <- r[[alt]] - r[[1L]]
        if (two) {
            r$n2 <- if (what == "Sample Size") ceiling(k * r$n1) else k * r$n1
            r$prop.n2 <- r$n2 / r$n1
        }
        r
    })
    res <- do.call(rbind, rows)
    res <- res[c(names(g)[seq_len(if (two) 4L else 3L)], "delta", "alpha", "power", "n1", if (two) c("n2", "prop.n2"))]
    row.names(res) <- NULL
    if (!isFALSE(a$print.results)) print(res)
    invisible(res)
}

# The same for a test of a proportion (one sample) or of two proportions, by the normal approximation
# (Fleiss's, with continuity correction if asked): power = pnorm((delta sqrt(n1) - c / sqrt(n1) -
# z[alpha] s0) / s1), where s0 and s1 are the standard deviations under the null and the alternative
# and c is 1/2 (one sample) or (1 + n1/n2) / 2, 0 without correction; sample sizes are rounded up
# (unless exact.n) and their power then recomputed if recompute.power.
menuBinomPower <- function(...)
{
    cl <- sys.call()
    cols <- cl$columns
    cl$columns <- NULL
    a <- as.environment(.menuArgs(cl, parent.frame()))
    two <- identical(a$sample.type, "Two Sample")
    what <- if (is.null(a$compute.what)) "Sample Size" else a$compute.what
    type <- if (is.null(a$test.type)) "two.sided" else a$test.type
    cc <- !isFALSE(a$correct)
    g <- .menuPowerInputs(a, if (two) c(p1 = "prop2.null", p2 = "prop2.alt")
                             else c(p.null = "prop1.null", p.alt = "prop1.alt"),
                          if (two) "p2" else "p.alt", what, two, !isFALSE(a$expand.args))
    rows <- lapply(split(g, seq_len(nrow(g))), function(r) {
        p0 <- r[[1L]]
        k <- .menuPowerRatio(r, what)
        za <- qnorm(1 - r$alpha / if (type == "two.sided") 2 else 1)
        sgn <- if (type == "less") -1 else 1
        sds <- function(p) if (two) {
            pb <- (p0 + k * p) / (1 + k)
            c(sqrt(pb * (1 - pb) * (1 + 1 / k)), sqrt(p0 * (1 - p0) + p * (1 - p) / k), cc * (1 + 1 / k) / 2)
        } else c(sqrt(p0 * (1 - p0)), sqrt(p * (1 - p)), cc / 2)
        dif <- function(p) if (type == "two.sided") abs(p - p0) else sgn * (p - p0)
        pw <- function(p, n) { s <- sds(p); pnorm((dif(p) * sqrt(n) - s[3L] / sqrt(n) - za * s[1L]) / s[2L]) }
        switch(what,
               "Sample Size" = {
                   s <- sds(r[[2L]]); d <- dif(r[[2L]])
                   A <- za * s[1L] + qnorm(r$power) * s[2L]
                   r$n1 <- (A + sqrt(A^2 + 4 * d * s[3L]))^2 / (4 * d^2)
                   if (two) r$n2 <- k * r$n1
                   if (!isTRUE(a$exact.n)) {
                       r$n1 <- ceiling(r$n1)
                       if (two) { r$n2 <- ceiling(r$n2); k <- r$n2 / r$n1 }
                       if (isTRUE(a$recompute.power)) r$power <- pw(r[[2L]], r$n1)
                   }
               },
               Power = r$power <- pw(r[[2L]], r$n1),
               r[[2L]] <- tryCatch(uniroot(function(p) pw(p, r$n1) - r$power,
                                           sort(c(p0 + sgn * 1e-9, if (sgn > 0) 1 - 1e-9 else 1e-9)), tol = 1e-10)$root,
                                   error = function(e) NA_real_))
        r$delta <- r[[2L]] - p0
        if (two) {
            if (what != "Sample Size") r$n2 <- k * r$n1
            r$prop.n2 <- r$n2 / r$n1
        }
        r
    })
    res <- do.call(rbind, rows)
    res <- res[c(names(g)[1:2], "delta", "alpha", "power", "n1", if (two) c("n2", "prop.n2"))]
    row.names(res) <- NULL
    if (!is.null(cols)) {
        pos <- vapply(as.list(cols)[-1L], function(e)
            if (identical(e, quote(expr = ))) NA_real_ else as.numeric(eval(e)), 0)
        res <- res[order(pos[seq_along(res)], na.last = NA)]
    }
    if (!isFALSE(a$print.results)) print(res, digits = .menuNum(a$digits))
    invisible(res)
}
