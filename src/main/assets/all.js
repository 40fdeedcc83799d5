/* Accelerator speed script: runs the page's timers and clocks at window.alphaSpeed's rate. */
(function (w) {
  if (w.alphaSpeed) return;
  var rate = __ALPHA_SPEED__, st = w.setTimeout, si = w.setInterval, raf = w.requestAnimationFrame;
  var now = Date.now, base = now(), fake = base;
  function clock() { var t = now(); fake += (t - base) * rate; base = t; return fake; }
  Date.now = function () { return Math.floor(clock()); };
  w.setTimeout = function (f, d) { var a = [].slice.call(arguments, 2); return st(function () { f.apply(w, a); }, (d || 0) / rate); };
  w.setInterval = function (f, d) { var a = [].slice.call(arguments, 2); return si(function () { f.apply(w, a); }, (d || 0) / rate); };
  if (raf) w.requestAnimationFrame = function (f) { return raf(function () { f(clock()); }); };
  w.alphaSpeed = function (s) { clock(); rate = s > 0 ? s : 1; };
})(window);
