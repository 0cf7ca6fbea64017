// Probe script of pornicom pages: reads the page's video player and its schema.org VideoObject,
// and sends one stream to pi_handler.probeVideo(pageUrl, json, enableDetail).
(function () {
    var handler = window.pi_handler;
    var video = document.querySelector('video');
    var source = video && (video.querySelector('source[src]') || (video.src ? video : null));
    if (!handler || !source) {
        return;
    }
    var info = {};
    var scripts = document.querySelectorAll('script[type="application/ld+json"]');
    for (var i = 0; i < scripts.length; i++) {
        try {
            var data = JSON.parse(scripts[i].textContent);
            if (data['@type'] === 'VideoObject') {
                info = data;
                break;
            }
        } catch (e) {
        }
    }
    var meta = function (name) {
        var node = document.querySelector('meta[property="' + name + '"]');
        return node ? node.getAttribute('content') : '';
    };
    var thumbnail = info.thumbnailUrl;
    var result = {
        mime: source.getAttribute('type') || 'video/mp4',
        url: source.src,
        title: info.name || meta('og:title') || document.title,
        thumbnail: (thumbnail instanceof Array ? thumbnail[0] : thumbnail) || meta('og:image'),
        uploadDate: info.uploadDate || '',
        link: location.href,
        vid: (location.pathname.match(/\/(\d+)\//) || ['', ''])[1],
        // ISO 8601 "PT1H2M3S" is sent as its time part
        duration: (info.duration || '').replace(/^P/, ''),
        width: String(video.videoWidth || info.width || ''),
        height: String(video.videoHeight || info.height || ''),
        bitrate: source.getAttribute('data-bitrate') || ''
    };
    handler.probeVideo(location.href, JSON.stringify(result), true);
})();
